/*
 * Stand-in for LuaJava's native LuaState, which no registry serves. It keeps LuaJava's value
 * stack and index rules (1 up from the bottom, -1 down from the top) and hands the Lua work to
 * LuaJ, whose luajava library lets scripts reach Java. Only the members GMLlua calls are here.
 */
package org.keplerproject.luajava;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
	public static final int LUA_TNIL      = LuaValue.TNIL;
	public static final int LUA_TBOOLEAN  = LuaValue.TBOOLEAN;
	public static final int LUA_TNUMBER   = LuaValue.TNUMBER;
	public static final int LUA_TSTRING   = LuaValue.TSTRING;
	public static final int LUA_TTABLE    = LuaValue.TTABLE;
	public static final int LUA_TFUNCTION = LuaValue.TFUNCTION;
	public static final int LUA_TUSERDATA = LuaValue.TUSERDATA;
	public static final int LUA_TTHREAD   = LuaValue.TTHREAD;

	public static final int LUA_ERRRUN    = 2;
	public static final int LUA_ERRSYNTAX = 3;

	private Globals globals = new Globals();
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	LuaState() {
	}

	/** Opens Lua's libraries and, as Lua 5.0's base library did, the table _LOADED. */
	public void openBasicLibraries() {
		globals = JsePlatform.standardGlobals();
		globals.set("_LOADED", new LuaTable());
	}

	public void close() {
		stack.clear();
	}

	private int index(int idx) {
		return (idx > 0) ? idx - 1 : stack.size() + idx;
	}

	private LuaValue get(int idx) {
		int i = index(idx);
		return (i >= 0 && i < stack.size()) ? stack.get(i) : LuaValue.NIL;
	}

	private void push(LuaValue value) {
		stack.add(value);
	}

	private LuaValue pop() {
		return stack.remove(stack.size() - 1);
	}

	public int getTop() {
		return stack.size();
	}

	public void setTop(int idx) {
		int n = (idx >= 0) ? idx : stack.size() + idx + 1;
		while (stack.size() > n) pop();
		while (stack.size() < n) push(LuaValue.NIL);
	}

	public void pop(int n) {
		setTop(-n - 1);
	}

	public void pushValue(int idx) {
		push(get(idx));
	}

	/** Moves the top value to idx, shifting the ones above it up. */
	public void insert(int idx) {
		int i = index(idx);
		stack.add(i, pop());
	}

	/** Moves the top value to idx, in place of the one there. */
	public void replace(int idx) {
		int i = index(idx);
		stack.set(i, pop());
	}

	public void pushString(String s) {
		push(LuaValue.valueOf(s));
	}

	public void pushBoolean(int b) {
		push(LuaValue.valueOf(b != 0));
	}

	/** Pushes a Java object as a Lua value: null, booleans, numbers and strings as such, others as userdata. */
	public void pushObjectValue(Object obj) throws LuaException {
		push(CoerceJavaToLua.coerce(obj));
	}

	public void getGlobal(String name) {
		push(globals.get(name));
	}

	public void setGlobal(String name) {
		globals.set(name, pop());
	}

	/** Pops a key and pushes the value of the table at idx under it. */
	public void rawGet(int idx) {
		LuaValue table = get(idx);
		push(table.rawget(pop()));
	}

	/** Pops a value and a key and stores them in the table at idx. */
	public void rawSet(int idx) {
		LuaValue table = get(idx);
		LuaValue value = pop();
		table.rawset(pop(), value);
	}

	public boolean isTable(int idx) {
		return get(idx).istable();
	}

	public boolean isNil(int idx) {
		return get(idx).isnil();
	}

	public int type(int idx) {
		return get(idx).type();
	}

	public String typeName(int type) {
		return LuaValue.TYPE_NAMES[type];
	}

	public double toNumber(int idx) {
		return get(idx).tonumber().todouble();
	}

	public boolean toBoolean(int idx) {
		return get(idx).toboolean();
	}

	/** A string or number as one char per byte, as the native binding gave it; null for others. */
	public String toString(int idx) {
		LuaValue value = get(idx);
		if (!value.isstring()) return null;
		LuaString s = value.strvalue();
		byte[] bytes = new byte[s.m_length];
		s.copyInto(0, bytes, 0, bytes.length);
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	/** Number to Double, string, boolean, userdata to its Java object; nil to null. */
	public Object toJavaObject(int idx) throws LuaException {
		LuaValue value = get(idx);
		switch (value.type()) {
		case LuaValue.TNIL: return null;
		case LuaValue.TBOOLEAN: return Boolean.valueOf(value.toboolean());
		case LuaValue.TNUMBER: return Double.valueOf(value.todouble());
		case LuaValue.TSTRING: return value.tojstring();
		case LuaValue.TUSERDATA: return value.touserdata();
		default: return value;
		}
	}

	/** Compiles a chunk and pushes it, or pushes the message and gives a non-zero code. */
	public int LloadBuffer(byte[] buff, String name) {
		try {
			push(globals.load(new ByteArrayInputStream(buff), name, "bt", globals));
			return 0;
		} catch (RuntimeException e) {
			push(LuaValue.valueOf(String.valueOf(e.getMessage())));
			return LUA_ERRSYNTAX;
		}
	}

	/** Calls the function below nArgs arguments and pushes nResults results, or the error message. */
	public int pcall(int nArgs, int nResults, int errFunc) {
		LuaValue[] args = new LuaValue[nArgs];
		for (int i = nArgs - 1; i >= 0; i--) args[i] = pop();
		LuaValue function = pop();
		try {
			Varargs results = function.invoke(LuaValue.varargsOf(args));
			int n = (nResults < 0) ? results.narg() : nResults;
			for (int i = 1; i <= n; i++) push(results.arg(i));
			return 0;
		} catch (RuntimeException e) {
			push(LuaValue.valueOf(e.getMessage() != null ? e.getMessage() : e.toString()));
			return LUA_ERRRUN;
		}
	}
}
