/*
 * Stand-in for the game engine's Lua bridge (the host program, not part of this project):
 * each callback to a Lua function is printed and kept, in order, as "id:value".
 */
package org.maifagame.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Utils {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private Utils() {
    }

    public static void callLuaFunctionWithString(int luaFuncId, String value) {
        System.out.println("Lua callback " + luaFuncId + ": " + value);
        calls.add(luaFuncId + ":" + value);
    }
}
