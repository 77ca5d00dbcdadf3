/*
 * Stand-in for JNLua's LuaState (com.naef.jnlua), which is not served: a Lua stack over LuaJ's
 * Globals, with the members that the project and the Corona stand-in call. Each call of a
 * JavaFunction from Lua gets a state of its own whose stack starts with the call's arguments.
 */
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {

    private final Globals globals;
    /** Values held by ref, shared by every state of one Lua world. */
    private final LuaTable registry;
    private final List<LuaValue> stack = new ArrayList<>();

    /** A new Lua world with Lua's standard libraries and an empty stack. */
    public LuaState() {
        // Unlike JNLua's constructor, which opens no libraries until openLibs, this one starts
        // with LuaJ's full standard globals.
        this(JsePlatform.standardGlobals(), new LuaTable());
    }

    private LuaState(Globals globals, LuaTable registry) {
        this.globals = globals;
        this.registry = registry;
    }

    public Globals getGlobals() {
        return globals;
    }

    /** The value at index (1 is the bottom, -1 the top); nil where the stack holds none. */
    public LuaValue get(int index) {
        int i = index > 0 ? index - 1 : stack.size() + index;
        return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }

    public void push(LuaValue value) {
        stack.add(value);
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) {
            stack.remove(stack.size() - 1);
        }
    }

    /** Stores the value at index for later use and returns its reference, never 0. */
    public int ref(int index) {
        // Unlike JNLua, whose ref(index) pops the top value into the table at index, this keeps
        // the value at index on the stack and stores it in a private table under length plus one.
        // If refs 1 to 3 are taken and 3 is unreffed, the next ref is 3 again.
        int ref = registry.length() + 1;
        registry.set(ref, get(index));
        return ref;
    }

    /** Forgets the value stored under ref. */
    public void unref(int ref) {
        // JNLua's unref also takes the index of the table; here the private registry is implied.
        registry.set(ref, LuaValue.NIL);
    }

    /** Pushes the value stored under ref, nil for an unknown one. */
    public void pushRef(int ref) {
        push(registry.get(ref));
    }

    public void pushNumber(double value) {
        push(LuaValue.valueOf(value));
    }

    public void pushBoolean(boolean value) {
        push(LuaValue.valueOf(value));
    }

    public void pushString(String value) {
        push(LuaValue.valueOf(value));
    }

    public void pushJavaObject(Object object) {
        push(LuaValue.userdataOf(object));
    }

    public void pushJavaFunction(final JavaFunction function) {
        push(new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaState call = new LuaState(globals, registry);
                for (int i = 1; i <= args.narg(); i++) {
                    call.push(args.arg(i));
                }
                int count;
                try {
                    count = function.invoke(call);
                } catch (LuaError e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new LuaError(e);
                }
                LuaValue[] results = new LuaValue[count];
                for (int i = 0; i < count; i++) {
                    results[i] = call.get(i - count);
                }
                return LuaValue.varargsOf(results);
            }
        });
    }

    public void newTable() {
        push(new LuaTable());
    }

    /** Pushes t[key] for the value t at index, metamethods included. */
    public void getField(int index, String key) {
        push(get(index).get(key));
    }

    /** Pops a value and stores it as t[key] for the value t at index. */
    public void setField(int index, String key) {
        LuaValue table = get(index);
        LuaValue value = get(-1);
        pop(1);
        table.set(key, value);
    }

    /** Pops a table and makes it the metatable of the value at index. */
    public void setMetatable(int index) {
        LuaValue target = get(index);
        LuaValue metatable = get(-1);
        pop(1);
        target.setmetatable(metatable);
    }

    /**
     * Sets each function under its name in the global table libName (a dotted name is a path of
     * tables), made where absent, and leaves that table on the stack.
     */
    public void register(String libName, NamedJavaFunction[] functions) {
        LuaValue table = globals;
        for (String part : libName.split("\\.")) {
            LuaValue next = table.get(part);
            if (!next.istable()) {
                next = new LuaTable();
                table.set(part, next);
            }
            table = next;
        }
        for (NamedJavaFunction function : functions) {
            pushJavaFunction(function);
            table.set(function.getName(), get(-1));
            pop(1);
        }
        push(table);
    }

    public boolean isBoolean(int index) {
        return get(index).isboolean();
    }

    /** Numbers and strings that convert to one. */
    public boolean isNumber(int index) {
        return get(index).isnumber();
    }

    /** false only for nil and false. */
    public boolean toBoolean(int index) {
        return get(index).toboolean();
    }

    /** The number at index, 0 where it holds none. */
    public double toNumber(int index) {
        LuaValue number = get(index).tonumber();
        return number.isnil() ? 0 : number.todouble();
    }

    /** The number at index truncated, 0 where it holds none. */
    public int toInteger(int index) {
        return (int) toNumber(index);
    }

    /** A string, or a number as text; null for anything else. */
    public String toString(int index) {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }
}
