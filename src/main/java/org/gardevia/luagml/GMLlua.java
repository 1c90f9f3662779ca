/*
 * Wraps one LuaJava interpreter state for the GML viewer. The constructor opens the basic
 * libraries and binds this object to a Lua global so scripts can call back into it. exec runs a
 * chunk and returns its single result, as a Java object or converted to the requested Lua type.
 * require loads a script from a URL once per package name and records it in the _LOADED table. The
 * methods that touch the shared stack are synchronized so that only one thread uses the state at a
 * time.
 */
package org.gardevia.luagml;

import java.io.IOException;
import java.net.URL;

import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class GMLlua {

	public static final String LUAJAVA_LIB = "luajava-1.0";
	public static final String LUA_LIB     = "lua50";
	
	static final int TNIL      = LuaState.LUA_TNIL;      
	static final int TBOOLEAN  = LuaState.LUA_TBOOLEAN;  
	static final int TNUMBER   = LuaState.LUA_TNUMBER;    
	static final int TSTRING   = LuaState.LUA_TSTRING;    
	static final int TTABLE    = LuaState.LUA_TTABLE;     
	static final int TFUNCTION = LuaState.LUA_TFUNCTION; 
	static final int TUSERDATA = LuaState.LUA_TUSERDATA; 
	static final int TTHREAD   = LuaState.LUA_TTHREAD;    

	private LuaState L;
	
	GMLlua(String name) {
		GMLview.debug("GMLlua: name=<"+name+">");
		L = LuaStateFactory.newLuaState();
		L.openBasicLibraries();
		register(name,this);
	}
	
	public void close() {
		L.close();
	}
	
	public synchronized void register(String name, Object obj) {
		try {
		   // On failure the error message is at the top of the stack and is logged.
		   L.pushObjectValue(obj);
		   L.setGlobal(name);
		} catch (LuaException e) {
            GMLview.warning("GMLlua.register: "+L.toString(-1));
		}
	}
	
	public synchronized Object exec(String s) {
        int res;
        // A parse error leaves its message on the stack; it is logged and popped so the stack
        // stays balanced.
        if (0 < (res=L.LloadBuffer(s.getBytes(),"lua"))) {
            GMLview.warning("GMLLua.exec (parser): "+res+":"+L.toString(-1));
            L.pop(1);
            return null;
        }
        // Runs the chunk with no arguments, keeping exactly one result and using no error handler.
        if (0 < (res=L.pcall(0,1,0))) {
            GMLview.warning("GMLLua.exec: "+res+":"+L.toString(-1));
            L.pop(1);
            return null;
        }
        GMLview.debug("GMLlua.exec: type="+L.typeName(L.type(-1)));
        Object obj;
        try {
            // The result is popped on both the success and the conversion-failure path.
            obj = L.toJavaObject(-1);
        } catch (LuaException e) {
            GMLview.warning("GMLLua.exec: LuaException");
            L.pop(1);
            return null;
        }
        L.pop(1);
        return obj;
	}

	private String encoder(String s) {
		if (s == null) return null;
	    // Each char becomes its low 8 bits, and the bytes are then decoded with the platform
	    // default charset.
	    byte[] buffer = new byte[s.length()];
	    for (int i = 0; i < buffer.length; i++) {
	    	buffer[i] = (byte)s.codePointAt(i);
	    }
        return new String(buffer);
	}
	
	public synchronized Object exec(String chunk, int type) {
        int res;
        Object value = null;
        if (0 < (res=L.LloadBuffer(chunk.getBytes(),"lua"))) {
            GMLview.warning("GMLLua.exec (parser): "+res+":"+L.toString(-1));
            L.pop(1);
            return null;
        }
        if (0 < (res=L.pcall(0,1,0))) {
            GMLview.warning("GMLLua.exec: "+res+":"+L.toString(-1));
            L.pop(1);
            return null;
        }
        // Only numbers, strings and booleans are converted; any other type code yields null.
        if (L.getTop() > 0) {
            if (type == TNUMBER) {     
                value = Double.valueOf(L.toNumber(-1));
            } else if (type == TSTRING) {
                value = encoder(L.toString(-1));
            } else if (type == TBOOLEAN) {
                value = Boolean.valueOf(L.toBoolean(-1));
            }
        	// Clears the whole stack, not just the one result.
        	L.pop(L.getTop());
        }
        return value;
    }
	
	public synchronized boolean require(String name) {
		GMLview.debug("GMLlua.require: name=<"+name+">");
		URL url = GMLutil.url(name);
		if (url == null) {
			GMLview.warning("GMLlua.require: name=<"+name+">");
			return false;
		}
	    String filename = url.getFile();
	    // The leading slash is kept here and dropped below: "/scripts/util.lua" becomes
	    // "/util.lua" and then "util".
	    String packagename = filename.substring(filename.lastIndexOf('/'));
	    // A file name without an extension is the package name as it is.
	    int dot = packagename.lastIndexOf('.');
	    packagename = packagename.substring(1, dot > 0 ? dot : packagename.length());
	    byte[] ret;
		// Stack from here: 1 = package name, 2 = _LOADED, 3 = _LOADED[name].
		L.setTop(0);
	    L.pushString(packagename);
	    L.getGlobal("_LOADED");
	    if (!L.isTable(2)) {
	        GMLview.warning("GMLlua.require: '_LOADED' is not a table");
	        return false;
	    }
	    L.pushValue(-2);
	    L.rawGet(2);
	    // A true value means the package was loaded before, so it is not run again.
	    if(L.toBoolean(-1)) {
	        return false;
	    }
	    try {
	    	ret = GMLload.toBuffer(url);
	    } catch (IOException e) {
	        GMLview.warning("GMLlua.require: Could not load package <"+packagename+">");
	        return false;
	    }
	    if (L.LloadBuffer(ret, packagename) != 0) {
	        GMLview.warning("GMLlua.require (parser): package=<"+packagename+">, error: "+L.toString(-1));
	        return false;
	    }
	    // Saves the old _REQUIREDNAME under the chunk and sets the global to the package name
	    // while the chunk runs.
	    L.getGlobal("_REQUIREDNAME");
	    L.insert(-2);
	    L.pushValue(1);
	    L.setGlobal("_REQUIREDNAME");
	    int res;
	    if ((res=L.pcall(0,1,0)) > 0) {
	        GMLview.warning("GMLLua.require: "+res+":"+L.toString(-1));
	        L.pop(1);
	        return false;
	    }
	    // Moves the saved value above the result and restores _REQUIREDNAME from it.
	    L.insert(-2);
	    L.setGlobal("_REQUIREDNAME");
	    // A chunk that returns nothing is recorded as true, so later calls still see it as loaded.
	    if (L.isNil(-1)) {
	        L.pushBoolean(1);
	        L.replace(-2);
	    }
	    L.pushValue(1);
	    L.pushValue(-2);
	    // Stores _LOADED[name] = result and leaves the result on the stack.
	    L.rawSet(2);
	    return true;
	}

	public void print(String str) {
		System.out.println(encoder(str));
	}
	
	public boolean loader(String name, String path) {
	   // Delegates to the viewer's shared class-loader table.
	   return GMLview.loader.create(name,path);
	}
	
	public boolean isApplet() {
		return !GMLview.IsApp;
	}
	
	/* end GMLlua */		
}
