/*
 * Serves as both the command-line entry point and the helper the other tests import (lua, launch,
 * hear, addCamera). A static listener records the runtime that each launched CoronaActivity
 * creates. The run test queues the PCM file, registers two cameras and a flash, then launches with
 * the Lua file and destroys the activity once the main looper is idle. Because runtime and the
 * audio source provider are static, they hold whatever the latest launch or hear set.
 */
package com.evvitor.humandalasapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.Varargs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

/**
 * The start: Robolectric hosts the app as Android would (the manifest's application, then its
 * launcher activity) and the Corona stand-in runs the Lua file given by -Dmain. The microphone
 * hears the raw 16-bit little-endian mono PCM file given by -Dmic, then silence. The device has a
 * rear camera (id 0), a front camera (id 1) and a camera flash.
 * mvn -q test -Dtest=RunMainLua -Dmain=example/main.lua [-Dmic=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class RunMainLua
{
    /** The runtime of the app started last. */
    static CoronaRuntime runtime;

    static
    {
        // Registered once, when the class loads and before any launch, so the onLoaded of every
        // later CoronaActivity replaces runtime; the other callbacks have nothing to do.
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener()
        {
            public void onLoaded(CoronaRuntime loaded) { runtime = loaded; }
            public void onStarted(CoronaRuntime r) {}
            public void onSuspended(CoronaRuntime r) {}
            public void onResumed(CoronaRuntime r) {}
            public void onExiting(CoronaRuntime r) {}
        });
    }

    @Test
    public void run() throws IOException
    {
        String mic = System.getProperty("mic");
        // Without -Dmic the buffer is empty and the microphone hears only silence.
        byte[] sound = mic == null ? new byte[0] : Files.readAllBytes(Paths.get(mic));
        // Byte pairs are read as little-endian shorts; a trailing odd byte is dropped, since the
        // short view holds half the byte count rounded down.
        hear(ByteBuffer.wrap(sound).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer());
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // launch has already idled the main looper, so the posted main.lua run has finished before
        // destroy.
        launch(System.getProperty("main")).destroy();
    }

    /** The microphone hears these samples in order, then silence. */
    static void hear(final ShortBuffer samples)
    {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource()
        {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking)
            {
                // Copies at most size queued samples, zero-fills the rest and always reports a
                // full read. With 3 samples queued and size 1764, the reader gets the 3 samples
                // and 1761 zeros.
                int heard = Math.min(size, samples.remaining());
                samples.get(data, offset, heard);
                Arrays.fill(data, offset + heard, offset + size, (short) 0);
                return size;
            }
        });
    }

    /** Runs a Lua chunk in the runtime of the app started last and gives what it returns. */
    public static Varargs lua(String chunk)
    {
        // Runs on the calling thread against the runtime's shared Globals; a syntax or runtime
        // error in the chunk reaches the caller as a LuaError.
        return runtime.getLuaState().getGlobals().load(chunk).invoke();
    }

    /**
     * Registers camera id with the given facing in Robolectric's ShadowCamera; CameraViewTest
     * calls it again for id 0 to turn that camera front-facing.
     */
    public static void addCamera(int id, int facing)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Starts the launcher activity, made visible, with the Lua file main (none when null). */
    public static ActivityController<? extends Activity> launch(String main)
    {
        // The launch intent names the manifest's launcher activity; a null main leaves the extra
        // null, so CoronaActivity runs no file.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(CoronaActivity.EXTRA_MAIN, main);
        try
        {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible. Making the activity
            // visible attaches its window, which is when CoronaActivity builds the runtime.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Idling runs the work that onAttachedToWindow posted, that is the main Lua file,
            // before the controller is returned.
            shadowOf(Looper.getMainLooper()).idle();
            return controller;
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
