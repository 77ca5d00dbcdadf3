/*
 * Registers the start, stop and getVolume Java functions as a Lua table named micBlow each time a
 * Corona runtime finishes loading. It does this through a runtime listener that is added when the
 * application is created; the other lifecycle callbacks do nothing.
 */
package com.evvitor.humandalasapp;

import android.app.Application;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

@SuppressWarnings("all")
public class CoronaApplication extends Application
{

    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener
    {

        public void onExiting(CoronaRuntime coronaRuntime)
        {
        }

        public void onLoaded(CoronaRuntime coronaRuntime)
        {
            LuaState L = coronaRuntime.getLuaState();
            NamedJavaFunction[] namedJavaFunctions = new NamedJavaFunction[] {
                    new StartRecording(),
                    new StopRecording(),
                    new GetRecordingVolume()};
            L.register("micBlow", namedJavaFunctions);
            // register leaves the micBlow table on the Lua stack, so popping it returns the stack
            // to how it was before onLoaded.
            L.pop(1);

        }

        public void onResumed(CoronaRuntime coronaRuntime)
        {
        }

        public void onStarted(CoronaRuntime coronaRuntime)
        {
        }

        public void onSuspended(CoronaRuntime coronaRuntime)
        {
        }
    }

    public void onCreate()
    {
        super.onCreate();
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
    }
}
