/*
 * Lua function getVolume: pushes MicMonitor.getAmplitude() while a Corona activity exists; without
 * one it returns nothing, which Lua sees as nil.
 */
package com.evvitor.humandalasapp;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

@SuppressWarnings("all")
public class GetRecordingVolume implements NamedJavaFunction
{

    public GetRecordingVolume()
    {
    }

    public String getName()
    {
        return "getVolume";
    }

    public int invoke(LuaState luaState)
    {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) return 0;
        else
        {
            luaState.pushNumber(MicMonitor.getAmplitude());
            // Returning 1 hands that one pushed number back to the Lua caller.
            return 1;
        }
    }
}
