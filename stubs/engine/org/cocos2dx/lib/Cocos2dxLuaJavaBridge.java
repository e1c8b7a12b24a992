/*
 * Stand-in for the Cocos2d-x engine's bridge into Lua. No engine and no Lua run here: each call the
 * game makes is printed and kept in CALLS, so that a run can read what reached the Lua side.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Returns nothing here; in the engine this method is native and returns an int.
	 */
	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		report("call " + luaFunctionId + " " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		report("release " + luaFunctionId);
	}

	private static void report(String call) {
		System.out.println("Cocos2dxLuaJavaBridge: " + call);
		CALLS.add(call);
	}
}
