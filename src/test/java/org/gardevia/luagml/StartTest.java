/*
 * Checks the command-line handling of GMLview. It covers usage errors, syntax errors reported with
 * their line and column, the -lua switch for function-valued attributes, and the -charset switch.
 * Each test either reads the error text back from Doc.error or starts a document and samples
 * pixels and components.
 */
package org.gardevia.luagml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JLabel;

import org.junit.Test;

public class StartTest {
	private static final String USAGE = "Usage: luagml -codebase url -debug n -lua on|off -charset cp -width w -height h url";

	@Test
	public void badCommandLinesGetTheUsage() throws Exception {
		assertEquals(USAGE, Doc.error());
		// An unknown option, and -debug with its value missing, both fall back to the usage line
		// rather than a specific message.
		assertEquals(USAGE, Doc.error("-colour", "red", "doc.gml"));
		assertEquals(USAGE, Doc.error("-debug", "doc.gml"));
		// A width that is not a number shows the parser's own message, prefixed with the viewer
		// and option name.
		assertEquals("GMLview width: For input string: \"wide\"", Doc.error("-width", "wide", "doc.gml"));
	}

	@Test
	public void aBrokenDocumentIsRefusedWithLineAndColumn() throws Exception {
		Doc.write("doc.gml", "gml = {\n  rect = { x = }\n}");
		String text = Doc.error("-codebase", Doc.base(), "doc.gml");
		// Column 16 is the closing brace in "  rect = { x = }", where a value for x was expected.
		assertTrue(text, text.contains("at line 2, at column 16"));
	}

	@Test
	public void luaAttributesTakeEffectWithLuaOn() throws Exception {
		String gml = "gml = { rect = { x = 0, y = 0, h = 20, w = function() return 2*50 end, fill = red } }";
		PrintStream out = System.out;
		ByteArrayOutputStream debug = new ByteArrayOutputStream();
		// Debug output goes to System.out, so it is captured here and restored in finally, which
		// keeps later tests printing normally.
		System.setOut(new PrintStream(debug, true));
		try {
			Doc.start(gml, "-lua", "on", "-debug", "1");
		} finally {
			System.setOut(out);
		}
		// No -width or -height was given, so this is the size the viewer falls back to.
		assertTrue(debug.toString().contains("GMLview.main: width=400, height=300"));
		// With Lua on, w is 2*50 = 100, so red ends before x=110 and the pixel there stays white.
		assertEquals(0xff0000, Doc.rgb(90, 10));
		assertEquals(0xffffff, Doc.rgb(110, 10));
		Doc.start(gml, "-lua", "off");
		// With Lua off, red is still expected at x=110, so the 100 from the function no longer
		// bounds the rect.
		assertEquals(0xff0000, Doc.rgb(110, 10));
	}

	@Test
	public void theCharsetDecodesTheDocument() throws Exception {
		// Drops the first five characters of the code base URL to use it as a directory path.
		File doc = new File(Doc.base().substring(5), "doc.gml");
		// The bytes are written in cp1251, so the label only reads back correctly if -charset is
		// honoured.
		Files.write(doc.toPath(), "gml = { frame = { modal = false, label = { name = \"l\", str = \"Привет\" } } }".getBytes("cp1251"));
		GMLview.main(new String[] { "-charset", "cp1251", "-codebase", Doc.base(), "doc.gml" });
		Doc.settle();
		assertEquals("Привет", Doc.find(JLabel.class, "l").getText());
	}
}
