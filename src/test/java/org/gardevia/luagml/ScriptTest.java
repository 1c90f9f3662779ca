/*
 * Tests scripting. It covers threads and their sleep modes, Lua used from several threads at once,
 * and include, if, repeat, comment and Lua-function sections composing the document. It also
 * covers Lua-valued attributes re-read on refresh, and the luagml object's print, require and
 * loader. threads() snapshots the live GMLthread instances by name, and the tests poll it to see
 * threads start and stop.
 */
package org.gardevia.luagml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.tools.ToolProvider;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScriptTest {

	private static Map<String, Thread> threads() {
		// The map is keyed by name, so two live threads with the same name count as one entry
		// here.
		Map<String, Thread> threads = new HashMap<String, Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof GMLthread && t.isAlive()) threads.put(t.getName(), t);
		return threads;
	}

	@Test
	public void threadsRunOnceContinuouslyOrEverySleep() throws Exception {
		// sleep = -1 runs the body once, 0 repeats it with no pause, and 50 repeats it with a
		// pause between runs.
		Doc.start("gml = {\n"
			+ " thread = { name = 'once', sleep = -1, rect = { x = 0, y = 0, w = 20, h = 20, fill = red } },\n"
			+ " thread = { name = 'loop', sleep = 0, rect = { x = 30, y = 0, w = 20, h = 20, fill = green } },\n"
			+ " thread = { name = 'tick', sleep = 50, rect = { x = 60, y = 0, w = 20, h = 20, fill = blue } },\n"
			+ " thread = { name = 'dup', sleep = 0 }, thread = { name = 'dup', sleep = 0 }\n"
			+ "}", "-lua", "on");
		Doc.until(() -> Doc.rgb(10, 10) == 0xff0000 && Doc.rgb(40, 10) == 0x00ff00 && Doc.rgb(70, 10) == 0x0000ff);
		Doc.until(() -> !threads().containsKey("once"));
		Map<String, Thread> threads = threads();
		assertTrue(threads.containsKey("loop"));
		assertTrue(threads.containsKey("tick"));
		// the second thread named dup closed the first
		Doc.until(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("dup") && t.isAlive()).count() == 1);
		GMLview.Lua.exec("loop:close() tick:close() dup:close()");
		// Each join is bounded at 5 seconds so the test cannot hang on a thread that does not
		// stop.
		for (Thread t : threads.values()) t.join(5000);
		Doc.until(() -> threads().isEmpty());
	}

	@Test
	public void threadsUseLuaOneAtATime() throws Exception {
		// Each thread's function increments k, and its rect's width is read back as k % 20, so all
		// three threads use Lua constantly.
		String body = "function() k = (k or 0) + 1 return '' end, rect = { x = 0, y = 0, w = function() return k % 20 end, h = 20, fill = red } }";
		Doc.start("gml = { thread = { name = 't1', sleep = 0, " + body + ", thread = { name = 't2', sleep = 0, " + body
			+ ", thread = { name = 't3', sleep = 1, " + body + " }", "-lua", "on");
		Doc.until(() -> threads().size() == 3);
		// While the three threads run Lua, each of the 5000 calls from the test thread must still
		// get back its own value.
		for (int i = 0; i < 5000; i++) assertEquals(i + 0.0, GMLview.Lua.exec("return " + i, GMLlua.TNUMBER));
		assertEquals(3, threads().size());
		GMLview.Lua.exec("t1:close() t2:close() t3:close()");
		Doc.until(() -> threads().isEmpty());
	}

	@Test
	public void includeIfRepeatAndLuaSectionsComposeTheDocument() throws Exception {
		// The reply is red only for the exact body color=red&size=20, so both params, in order,
		// must reach the request.
		HttpServer server = Doc.serve(body -> "rect = { x = 0, y = 0, w = 20, h = 20, fill = "
			+ (body.equals("color=red&size=20") ? "red" : "black") + " }");
		try {
			Doc.start("gml = {\n"
				+ " include = { src = '" + Doc.url(server) + "', param = { name = 'color', value = 'red' }, param = { name = 'size', value = 20 } },\n"
				+ " include = { str = 'rect = { x = 30, y = 0, w = 20, h = 20, fill = who }', arg = { name = 'who', value = 'green' } },\n"
				+ " if = { cond = function() return 1 > 2 end, then = { rect = { x = 60, y = 0, w = 20, h = 20, fill = red } },\n"
				+ "   else = { rect = { x = 60, y = 0, w = 20, h = 20, fill = blue } } },\n"
				+ " if = { name = 'yes', cond = true, then = { rect = { x = 90, y = 0, w = 20, h = 20, fill = red } } },\n"
				+ " repeat = { name = 'r', count = 3, rect = { x = function() return 120 + 30 * r:getIndex() end, y = 0, w = 20, h = 20, fill = blue } },\n"
				+ " comment = { rect = { x = 220, y = 0, w = 20, h = 20, fill = red } },\n"
				+ " function() return 'rect = { x = 250, y = 0, w = 20, h = 20, fill = green }' end\n"
				+ "}", "-lua", "on");
		} finally {
			server.stop(0);
		}
		// Repeat indexes start at 0, placing rects at 120, 150 and 180. 215 falls in the gap after
		// them, 230 is where the commented rect would be, and 260 is drawn from the text the Lua
		// function returned.
		int[][] expected = { { 10, 0xff0000 }, { 40, 0x00ff00 }, { 70, 0x0000ff }, { 100, 0xff0000 }, { 130, 0x0000ff },
			{ 160, 0x0000ff }, { 190, 0x0000ff }, { 215, 0xffffff }, { 230, 0xffffff }, { 260, 0x00ff00 } };
		for (int[] e : expected) assertEquals("x " + e[0], Integer.toHexString(e[1]), Integer.toHexString(Doc.rgb(e[0], 10)));
		// The if named yes is reachable from Lua, and its value is the condition's result.
		assertEquals(Boolean.TRUE, GMLview.Lua.exec("return yes:getValue()", GMLlua.TBOOLEAN));
	}

	@Test
	public void luaAttributesOfEveryKind() throws Exception {
		// Writes an empty img.png; the icon below is checked only for being non-null.
		Doc.write("img.png", "");
		Doc.start("gml = { frame = { modal = false, box = { border = function() return 'line' end,\n"
			+ " label = { name = 'lbl', str = function() return msg or 'hi' end, color = function() return 'red' end,\n"
			+ "   halign = function() return 'right' end, len = function() return 10 end, icon = function() return 'img.png' end },\n"
			+ " check = { name = 'c', selected = function() return true end } } } }", "-lua", "on");
		JLabel label = Doc.find(JLabel.class, "lbl");
		assertEquals("hi", label.getText());
		assertEquals(java.awt.Color.red, label.getForeground());
		assertEquals(SwingConstants.RIGHT, label.getHorizontalAlignment());
		assertNotNull(label.getIcon());
		assertNotNull(((javax.swing.JComponent)label.getParent()).getBorder());
		assertTrue(Doc.find(JCheckBox.class, "c").isSelected());
		// refresh evaluates the str function again, which now sees msg.
		GMLview.Lua.exec("msg = 'bye' lbl:refresh()");
		assertEquals("bye", label.getText());
	}

	@Test
	public void theLuagmlObjectServesScripts() throws Exception {
		Doc.write("mod.lua", "loaded = (loaded or 0) + 1");
		// Hello is compiled into a classes directory under the base, ready for the loader call in
		// the script.
		File classes = new File(Doc.base().substring(5), "classes");
		classes.mkdir();
		File source = Doc.write("Hello.java", "public class Hello { }");
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), source.getPath());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured so that luagml:print's output can be checked, and it is restored
		// in finally even if start fails.
		System.setOut(new PrintStream(printed, true));
		try {
			Doc.start("gml = { function() luagml:print('hello there')\n"
				+ " first, second = luagml:require('mod.lua'), luagml:require('mod.lua')\n"
				+ " app = luagml:isApplet() made = luagml:loader('t', 'classes/') return '' end }", "-lua", "on");
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("hello there"));
		assertEquals(1.0, GMLview.Lua.exec("return loaded", GMLlua.TNUMBER));
		assertEquals(Boolean.TRUE, GMLview.Lua.exec("return first", GMLlua.TBOOLEAN));
		assertEquals(Boolean.FALSE, GMLview.Lua.exec("return second", GMLlua.TBOOLEAN));
		assertEquals(Boolean.FALSE, GMLview.Lua.exec("return app", GMLlua.TBOOLEAN));
		assertEquals(Boolean.TRUE, GMLview.Lua.exec("return made", GMLlua.TBOOLEAN));
		// After luagml:loader registered t for classes/, the prefix t: loads Hello through a
		// URLClassLoader. Registering t again returns false.
		Class<?> hello = GMLutil.loader("t:Hello");
		assertEquals("Hello", hello.getName());
		assertTrue(hello.getClassLoader() instanceof URLClassLoader);
		assertEquals(Boolean.FALSE, GMLview.Lua.exec("return luagml:loader('t', 'classes/')", GMLlua.TBOOLEAN));
	}
}
