/*
 * Stand-in for the Corona runtime's CoronaRuntime (com.ansca.corona), part of the host engine:
 * holds the Lua state that CoronaActivity creates.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {

    private final LuaState luaState;

    CoronaRuntime(LuaState luaState) {
        this.luaState = luaState;
    }

    public LuaState getLuaState() {
        return luaState;
    }
}
