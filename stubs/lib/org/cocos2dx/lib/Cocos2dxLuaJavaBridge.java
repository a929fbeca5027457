// Stand-in for the Cocos2d-x engine's Java-to-Lua bridge (org.cocos2dx.lib.Cocos2dxLuaJavaBridge),
// which comes with the engine and cannot be had: there is no Lua VM here, so what would be sent to
// Lua is kept in order, for a test (or a log) to read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

    /**
     * One call into Lua: a function by its callback id (functionName null) or a global function
     * by name (functionId -1), with the string it was given.
     */
    public static class LuaCall {
        public final int functionId;
        public final String functionName;
        public final String value;

        LuaCall(int functionId, String functionName, String value) {
            this.functionId = functionId;
            this.functionName = functionName;
            this.value = value;
        }
    }

    /** Every call sent to Lua, oldest first. */
    public static final List<LuaCall> SENT = Collections.synchronizedList(new ArrayList<LuaCall>());

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        SENT.add(new LuaCall(luaFunctionId, null, value));
        // Always 0 here; the real bridge is native, runs the Lua function and returns its result.
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        SENT.add(new LuaCall(-1, luaFunctionName, value));
        return 0;
    }
}
