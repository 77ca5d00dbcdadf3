/*
 * Stand-in for the Corona runtime's CoronaRuntimeListener (com.ansca.corona), part of the host
 * engine: the lifecycle callbacks that the project implements.
 */
package com.ansca.corona;

public interface CoronaRuntimeListener {

    void onLoaded(CoronaRuntime runtime);

    void onStarted(CoronaRuntime runtime);

    void onSuspended(CoronaRuntime runtime);

    void onResumed(CoronaRuntime runtime);

    void onExiting(CoronaRuntime runtime);
}
