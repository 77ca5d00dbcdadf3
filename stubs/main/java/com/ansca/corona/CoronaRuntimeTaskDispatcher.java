/*
 * Stand-in for the Corona runtime's CoronaRuntimeTaskDispatcher (com.ansca.corona), part of the host
 * engine: hands tasks from other threads to the thread that runs Lua, which in this stand-in is the
 * main thread.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {

    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        runtime = new CoronaRuntime(luaState);
    }

    /** Queues task to run on the Lua thread. */
    public void send(final CoronaRuntimeTask task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.executeUsing(runtime);
            }
        });
    }
}
