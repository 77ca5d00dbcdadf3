/*
 * Stand-in for the Corona runtime's CoronaLua (com.ansca.corona), part of the host engine: Lua
 * listeners, references and events.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaValue;

public final class CoronaLua {

    private CoronaLua() {
    }

    /** A function, or a table holding a function under eventName. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        LuaValue listener = L.get(index);
        return listener.isfunction() || listener.istable() && listener.get(eventName).isfunction();
    }

    /** A reference, never 0, that keeps the value at index. */
    public static int newRef(LuaState L, int index) {
        return L.ref(index);
    }

    /** Frees the reference so that its value can be collected. */
    public static void deleteRef(LuaState L, int ref) {
        L.unref(ref);
    }

    /** Pushes an event table whose name field is eventName. */
    public static void newEvent(LuaState L, String eventName) {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    /**
     * Pops the event on top and calls the listener under ref with it: a function directly, a table
     * through its method named after event.name. With ref 0 nothing is called.
     */
    public static void dispatchEvent(LuaState L, int ref, int nresults) {
        // nresults is ignored and nothing is left on the stack, whereas Corona's dispatchEvent
        // leaves the listener's nresults results there.
        LuaValue event = L.get(-1);
        L.pop(1);
        if (ref == 0) {
            return;
        }
        L.pushRef(ref);
        LuaValue listener = L.get(-1);
        L.pop(1);
        if (listener.isfunction()) {
            listener.call(event);
        } else {
            listener.get(event.get("name")).call(listener, event);
        }
    }
}
