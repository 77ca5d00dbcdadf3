/*
 * Robolectric tests of the micBlow Lua library. Each test launches the app with no main file,
 * queues fake microphone samples through RunMainLua.hear, drives micBlow from Lua and checks the
 * volumes it reports. The @After step stops the static MicMonitor, so no test inherits an open
 * microphone from another.
 */
package com.evvitor.humandalasapp;

import static com.evvitor.humandalasapp.RunMainLua.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.nio.ShortBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaValue;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MicBlowTest
{
    private ActivityController<? extends Activity> app;

    @Before
    public void startApp()
    {
        app = RunMainLua.launch(null);
    }

    @After
    public void stopMicrophone()
    {
        MicMonitor.stop();
    }

    @Test
    public void registersMicBlowWhenTheRuntimeLoadsAndLeavesTheStack()
    {
        assertEquals(LuaValue.TRUE, lua("return type(micBlow.start) == 'function' and type(micBlow.stop) == 'function'"
                + " and type(micBlow.getVolume) == 'function'").arg1());
        // A nil at index 1 shows that registering micBlow left nothing behind on the runtime's own
        // stack.
        assertTrue(RunMainLua.runtime.getLuaState().get(1).isnil());
    }

    @Test
    public void getVolumeGivesThePeakOfWhatTheMicrophoneHeardUntilStopped()
    {
        RunMainLua.hear(ShortBuffer.wrap(new short[] {100, -3000, 250}));
        lua("micBlow.start()");
        // The first read gets the three queued samples padded with zeros, so the peak is the size
        // of -3000.
        assertEquals(3000, lua("return micBlow.getVolume()").checkint(1));
        RunMainLua.hear(ShortBuffer.wrap(new short[] {-20000, 9000}));
        // Earlier samples were already consumed, so only -20000 and 9000 count and the peak is
        // 20000.
        assertEquals(20000, lua("return micBlow.getVolume()").checkint(1));
        lua("micBlow.stop()");
        // After stop, MicMonitor has no recorder and reports 0.
        assertEquals(0, lua("return micBlow.getVolume()").checkint(1));
    }

    @Test
    public void withNoCoronaActivityStartOpensNoMicrophoneAndGetVolumeGivesNil()
    {
        app.destroy();
        RunMainLua.hear(ShortBuffer.wrap(new short[] {5000}));
        lua("micBlow.start()");
        // Without a CoronaActivity, start must leave MicMonitor closed, so its amplitude is 0 even
        // though 5000 is queued.
        assertEquals(0, MicMonitor.getAmplitude());
        assertTrue(lua("return micBlow.getVolume()").arg1().isnil());
    }
}
