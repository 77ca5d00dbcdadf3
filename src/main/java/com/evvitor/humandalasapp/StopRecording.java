/*
 * Lua function stop: the counterpart of start, calling MicMonitor.stop() only while a Corona
 * activity exists; like start, it returns no values to Lua.
 */
package com.evvitor.humandalasapp;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

@SuppressWarnings("all")
public class StopRecording implements NamedJavaFunction
{

    public StopRecording()
    {
    }

    public String getName()
    {
        return "stop";
    }

    public int invoke(LuaState luaState)
    {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null)
        {
            return 0;
        }
        else
        {
            MicMonitor.stop();
        }
        return 0;
    }

}
