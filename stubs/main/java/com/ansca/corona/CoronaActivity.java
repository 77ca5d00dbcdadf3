/*
 * Stand-in for the Corona runtime's CoronaActivity (com.ansca.corona), the host engine's screen:
 * once its window is up it makes a Lua runtime (LuaJ through the LuaState stand-in) with a require
 * that loads Corona plugins, tells the runtime listeners that it has loaded, then runs the Lua
 * file named by the launching intent's "main" extra once the view tree is up. Nothing is drawn.
 */
package com.ansca.corona;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

public class CoronaActivity extends Activity {

    /** Intent extra naming the Lua file to run. */
    public static final String EXTRA_MAIN = "main";

    private CoronaRuntime runtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.activity = this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (runtime != null) {
            return;
        }
        final LuaState L = new LuaState();
        // require "plugin.X" makes plugin.X.LuaLoader and calls it with the name as argument 1.
        L.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState state) {
                String name = state.toString(1);
                try {
                    state.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException | ClassCastException e) {
                    state.pushString("\n\tno plugin class '" + name + ".LuaLoader'");
                }
                return 1;
            }
        });
        L.getGlobals().get("package").get("searchers").checktable().insert(2, L.get(-1));
        L.pop(1);
        runtime = new CoronaRuntime(L);
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onLoaded(runtime);
        }
        final String main = getIntent().getStringExtra(EXTRA_MAIN);
        if (main != null) {
            // Posted, so that main.lua runs once the whole view tree is attached.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    L.getGlobals().loadfile(main).call();
                }
            });
        }
    }

    /** Content units to pixels, scaled by the display density. */
    public Point convertCoronaPointToAndroidPoint(int x, int y) {
        float density = getResources().getDisplayMetrics().density;
        // Here only the display density scales the point; Corona's activity converts through the
        // runtime's content scaling and offsets.
        return new Point(Math.round(x * density), Math.round(y * density));
    }

    @Override
    protected void onDestroy() {
        if (CoronaEnvironment.activity == this) {
            CoronaEnvironment.activity = null;
        }
        super.onDestroy();
    }
}
