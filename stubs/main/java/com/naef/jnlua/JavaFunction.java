/*
 * Stand-in for JNLua's JavaFunction (com.naef.jnlua), which is not served: a Java function that
 * Lua can call, run here by LuaJ through LuaState.
 */
package com.naef.jnlua;

public interface JavaFunction {

    /**
     * Called with the Lua arguments at stack indexes 1..n; returns how many values from the top of
     * the stack are the results.
     */
    int invoke(LuaState luaState);
}
