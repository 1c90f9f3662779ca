/*
 * Stand-in for LuaJava's LuaStateFactory, which no registry serves: it makes LuaState stand-ins
 * backed by LuaJ.
 */
package org.keplerproject.luajava;

public class LuaStateFactory {

	public static LuaState newLuaState() {
		return new LuaState();
	}
}
