/*
 * Stand-in for the Corona runtime's CoronaRuntimeTask (com.ansca.corona), part of the host engine:
 * work that a CoronaRuntimeTaskDispatcher runs on the thread that runs Lua.
 */
package com.ansca.corona;

public interface CoronaRuntimeTask {

    void executeUsing(CoronaRuntime runtime);
}
