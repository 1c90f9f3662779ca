/*
 * Tests GMLlua by itself. Before each test a new GMLconsole is put in GMLview.Console and a new
 * interpreter registered as luagml is created, so console visibility and Lua globals start fresh.
 */
package org.gardevia.luagml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;

import org.junit.Before;
import org.junit.Test;

public class GMLluaTest {
	private GMLlua lua;

	@Before
	public void setUp() {
		GMLview.Console = new GMLconsole();
		lua = new GMLlua("luagml");
	}

	@Test
	public void execGivesEachType() {
		// Lua numbers come back as Double even when the value is whole.
		assertEquals(100.0, lua.exec("return 2*50", GMLlua.TNUMBER));
		assertEquals("Привет", lua.exec("return 'Привет'", GMLlua.TSTRING));
		assertEquals(Boolean.TRUE, lua.exec("return 1 < 2", GMLlua.TBOOLEAN));
		assertEquals(3.0, lua.exec("return 3"));
		assertEquals(new Point(1, 2), lua.exec("return luajava.newInstance('java.awt.Point', 1, 2)"));
	}

	@Test
	public void errorsGiveNullAndAWarning() {
		// A syntax error and a runtime error both give null, and they show the console.
		assertNull(lua.exec("return (", GMLlua.TNUMBER));
		assertNull(lua.exec("error('boom')"));
		assertTrue(GMLview.Console.isVisible());
	}

	@Test
	public void registeredObjectsAreReachedFromLua() {
		StringBuilder sb = new StringBuilder();
		lua.register("sb", sb);
		lua.exec("sb:append('x') sb:append('y')");
		assertEquals("xy", sb.toString());
		assertSame(sb, lua.exec("return sb"));
		assertEquals(Boolean.TRUE, lua.exec("return luagml:isApplet()", GMLlua.TBOOLEAN));
	}

	@Test
	public void requireRunsAFileOnce() throws Exception {
		String url = Doc.write("mod.lua", "count = (count or 0) + 1").toURI().toString();
		// The second require of the same URL returns false and does not run the file again, so
		// count stays 1. A file that fails to load also gives false.
		assertTrue(lua.require(url));
		assertFalse(lua.require(url));
		assertEquals(1.0, lua.exec("return count", GMLlua.TNUMBER));
		assertFalse(lua.require(Doc.write("bad.lua", "x = (").toURI().toString()));
	}
}
