/*
 * Stand-in for JNLua's NamedJavaFunction (com.naef.jnlua), which is not served: a JavaFunction
 * with the name that LuaState.register gives it in a library table.
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {

    String getName();
}
