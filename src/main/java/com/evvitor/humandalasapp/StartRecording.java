/*
 * Lua function start: calls MicMonitor.start() when a Corona activity exists and does nothing
 * otherwise; it returns no values to Lua in either case.
 */
package com.evvitor.humandalasapp;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

@SuppressWarnings("all")
public class StartRecording implements NamedJavaFunction
{

    public StartRecording()
    {
    }

    public String getName()
    {
        return "start";
    }

    public int invoke(LuaState luaState)
    {

        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        if (activity == null) return 0;
        else
        {
            MicMonitor.start();
            return 0;
        }
    }
}
