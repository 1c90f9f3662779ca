/*
 * Tests the GML parser and colour parsing. A GMLobject built from a GMLlexer holds its entries as
 * a linked list: the parent's value_ points to the first entry and each next_ to the following
 * one, and each entry has a key_, a type_ and a value_. The tests cover every literal kind, Lua
 * function bodies, typed lookup with getObject, argument substitution, the line and column of
 * parse errors, and colour names and hex codes.
 */
package org.gardevia.luagml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.Color;

import org.apache.batik.parser.ParseException;
import org.gardevia.luagml.parser.AWTColorProducer;
import org.gardevia.luagml.parser.GMLcolor;
import org.gardevia.luagml.parser.GMLlexer;
import org.junit.Test;

public class GMLobjectTest {

	private static GMLobject parse(String s) {
		return new GMLobject(new GMLlexer(s), null);
	}

	@Test
	public void readsEntriesOfEveryKind() {
		GMLobject root = parse("-- comment\n a = 10, b = -2.5; c = 1e3 d = \"x\\\"y\\n\" e = 'q' f = [[long\ntext]]"
			+ " --[[ block\n comment ]] g = red font-size = 12 t = { 1, two, x = 3 } 'bare'");
		GMLobject o = (GMLobject)root.value_;
		String[] keys = { "a", "b", "c", "d", "e", "f", "g", "font-size", "t", "" };
		// As these cases show, type 0 is an integer, 1 a decimal, 2 a string or bare word, and 3 a
		// table; a function is type 6.
		int[] types = { 0, 1, 1, 2, 2, 2, 2, 0, 3, 2 };
		// 1e3 is read as the double 1000.0, a bare word such as red is kept as a string, and an
		// entry without a key gets the empty key.
		Object[] values = { 10, -2.5, 1000.0, "x\"y\n", "q", "long\ntext", "red", 12, null, "bare" };
		for (int i = 0; i < keys.length; i++, o = o.next_) {
			assertEquals(keys[i], o.key_);
			assertEquals(types[i], o.type_);
			if (values[i] != null) assertEquals(values[i], o.value_);
		}
		assertNull(o);
		GMLobject t = root.getGMLSubObject("t", 3, false);
		GMLobject first = (GMLobject)t.value_;
		assertEquals("", first.key_);
		assertEquals(1, first.value_);
		assertEquals("two", first.next_.value_);
		assertEquals(3, t.getObject("x", 0).value_);
	}

	@Test
	public void functionBodyEndsAtItsOwnEnd() {
		// The body contains end in a string, in nested blocks, in a comment and in a long bracket.
		// Only the end that matches function closes it, so the body is kept verbatim and parsing
		// resumes at h.
		String body = " if x then do local s = \"end\" end end -- end\n local f = function() return 1 end return [[end]] ";
		GMLobject o = (GMLobject)parse("w = function()" + body + "end, h = 2").value_;
		assertEquals(6, o.type_);
		assertEquals(body, o.value_);
		assertEquals("h", o.next_.key_);
	}

	@Test
	public void getObjectConvertsWhereItCan() {
		GMLobject root = parse("w = 10 s = \"5\" n = \"abc\" f = function() return 1 end");
		// getObject converts to the requested type: 10 becomes 10.0 for type 1 and "10" for type
		// 2, while "5" becomes 5 for type 0. A non-numeric string or a missing key gives null.
		assertEquals(10.0, root.getObject("w", 1).value_);
		assertEquals("10", root.getObject("w", 2).value_);
		assertEquals(5, root.getObject("s", 0).value_);
		assertNull(root.getObject("n", 0));
		assertEquals(6, root.getObject("f", 0).type_);
		assertNull(root.getObject("none", 2));
	}

	@Test
	public void argsStandForBareNames() {
		GMLargs args = new GMLargs();
		args.put("who", "world");
		GMLlexer lexer = new GMLlexer("name = who, other = nobody");
		lexer.setArgs(args);
		GMLobject o = (GMLobject)new GMLobject(lexer, null).value_;
		assertEquals("world", o.value_);
		assertEquals("nobody", o.next_.value_);
	}

	private static void refused(String s, int line, int column) {
		try {
			parse(s);
			fail("parsed " + s);
		} catch (ParseException e) {
			assertEquals(s, line, e.getLineNumber());
			assertEquals(s, column, e.getColumnNumber());
		}
	}

	@Test
	public void faultsAreReportedWithLineAndColumn() {
		refused("a = 1\n  b = \"open", 2, 7);
		refused("a = {\n b = 1", 1, 5);
		refused("x = 1\nf = function() if a then end", 2, 5);
		refused("a = 1,\n b = }", 2, 6);
		refused("a = 1 }", 1, 7);
	}

	@Test
	public void coloursByNameOrHex() {
		GMLcolor colors = new GMLcolor();
		assertEquals(Color.red, colors.get("red"));
		assertEquals(new Color(0x12, 0x34, 0x56), colors.get("#123456"));
		// Three hex digits are each doubled, and five digits are rejected.
		assertEquals(new Color(0xff, 0x00, 0x88), colors.get("#f08"));
		assertNull(colors.get("#12345"));
		assertNull(colors.get("nocolour"));
		assertEquals(new Color(255, 0, 0, 128), AWTColorProducer.createColor("red", 128));
		try {
			AWTColorProducer.createColor("nocolour", 255);
			fail();
		} catch (ParseException e) {
		}
	}
}
