/*
 * Builds frames, windows, form controls, lists, text views, messages and menus from GML with Lua
 * on, then drives them through Swing. Each test checks component state, the Lua globals that
 * callbacks set, and the request bodies a local server received. press sends a synthetic
 * KEY_PRESSED event on the event dispatch thread and waits for it, lua runs a chunk in the shared
 * GMLview.Lua interpreter, and item searches the first menu of a bar by text. Servers come from
 * Doc.serve, whose lambda turns a request body into the GML reply, and they are stopped before
 * Doc.bodies is read or in finally blocks.
 */
package org.gardevia.luagml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class FormTest {

	private static void press(Component c, int key) throws Exception {
		// The event carries no modifiers and no key char, so only bindings on the key code react.
		// invokeAndWait makes the handler finish before the caller's next assertion.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED)));
	}

	private static Object lua(String chunk) {
		return GMLview.Lua.exec(chunk);
	}

	private static JMenuItem item(JMenuBar bar, String text) {
		// Only menu 0 is searched, and the instanceof test skips separators. The method returns
		// null when no item has the text.
		for (Component c : ((JMenu)bar.getMenu(0)).getMenuComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem)c).getText())) return (JMenuItem)c;
		return null;
	}

	@Test
	public void framesModalFramesAndWindows() throws Exception {
		// The reply is empty; this test checks only the request the button sends.
		HttpServer server = Doc.serve(body -> "");
		Doc.start("gml = {\n"
			+ " frame = { name = 'free', title = 'Free', modal = false, label = { str = 'free' } },\n"
			+ " frame = { name = 'm1', title = 'M1', label = { str = 'one' } },\n"
			+ " frame = { name = 'm2', title = 'M2', label = { str = 'two' } },\n"
			+ " frame = { name = 'w', title = 'Win', window = true, field = { name = 'fw' },\n"
			+ "   key = { name = 'F6', function() windowKey = true return '' end },\n"
			+ "   button = { name = 'send', str = 'Send', src = '" + Doc.url(server) + "', param = { name = 'fw' } } }\n"
			+ "}", "-lua", "on");
		GMLframe free = Doc.find(GMLframe.class, "free");
		GMLframe m1 = Doc.find(GMLframe.class, "m1");
		GMLframe m2 = Doc.find(GMLframe.class, "m2");
		// The non-modal frame and the first modal frame go on the desktop, while a second modal
		// frame is stacked on the glass pane.
		assertSame(GMLview.Desktop, free.getParent());
		assertSame(GMLview.Desktop, m1.getParent());
		assertTrue(m1.isVisible());
		assertSame(GMLview.Glass, m2.getParent());
		assertTrue(GMLview.Glass.isVisible());
		SwingUtilities.invokeAndWait(() -> m2.doDefaultCloseAction());
		// Closing m2 moves m1 up onto the glass pane, and closing m1, the last modal frame, hides
		// the glass pane.
		assertSame(GMLview.Glass, m1.getParent());
		assertTrue(m1.isVisible());
		SwingUtilities.invokeAndWait(() -> m1.doDefaultCloseAction());
		assertFalse(GMLview.Glass.isVisible());
		// The frame with window = true becomes a separate GMLwindow listed in GMLview.Windows,
		// keeping its title.
		GMLwindow window = GMLview.Windows.get(0);
		assertTrue(window.isShowing());
		assertEquals("Win", window.getTitle());
		// F6 is bound on the window, yet pressing it in a field inside the window still reaches
		// the binding.
		press(Doc.find(GMLfield.class, "fw"), KeyEvent.VK_F6);
		assertEquals(Boolean.TRUE, lua("return windowKey"));
		Doc.find(GMLfield.class, "fw").setText("typed");
		SwingUtilities.invokeAndWait(() -> Doc.find(GMLbutton.class, "send").doClick());
		// The server is stopped before the body is read. The param named fw sends the field's text
		// as fw=typed.
		server.stop(0);
		assertEquals("fw=typed", Doc.bodies.get(0));
		// The window is reached from Lua by its name w; closing it disposes the window and empties
		// GMLview.Windows.
		SwingUtilities.invokeAndWait(() -> lua("w:close()"));
		assertFalse(window.isDisplayable());
		assertTrue(GMLview.Windows.isEmpty());
	}

	@Test
	public void aFormIsFilledAndSubmitted() throws Exception {
		// Whatever the request, the reply opens a non-modal frame named answer and draws a red
		// square at the origin.
		HttpServer server = Doc.serve(body -> "frame = { name = 'answer', modal = false, label = { str = 'done' } },"
			+ " rect = { x = 0, y = 0, w = 20, h = 20, fill = red }");
		try {
			Doc.start("gml = { frame = { name = 'f', title = 'Form', modal = false,\n"
				+ " key = { name = 'F5', rect = { x = 30, y = 0, w = 20, h = 20, fill = blue } },\n"
				+ " box = { type = col,\n"
				+ "  box = { type = row, label = { name = 'caption', str = 'Name', halign = middle }, space = { type = rigid, w = 10 }, field = { name = 'name', str = 'Zoë', len = 10 } },\n"
				+ "  field = { name = 'age', type = number, str = '42' },\n"
				+ "  field = { name = 'day', type = date, str = '01.02.03' },\n"
				+ "  field = { name = 'v', str = '1', verify = { function() v:setVerify(tonumber(v:getText()) ~= nil) return '' end } },\n"
				+ "  check = { name = 'member', selected = true },\n"
				+ "  radio = { name = 'size', item = { str = 'Small', value = 's' }, item = { str = 'Large', value = 'l', selected = true } },\n"
				+ "  combo = { name = 'city', item = { str = 'Rome', value = 'rm' }, item = { str = 'Oslo' } },\n"
				+ "  progress = { name = 'bar', min = 0, max = 10, value = 3 },\n"
				+ "  space = { type = glue },\n"
				+ "  button = { name = 'ok', str = '&Send', src = '" + Doc.url(server) + "', param = { name = 'name' }, param = { name = 'age' },\n"
				+ "   param = { name = 'day' }, param = { name = 'member' }, param = { name = 'size' }, param = { name = 'city' },\n"
				+ "   param = { name = 'fixed', value = 'x' } } } } }", "-lua", "on");
			SwingUtilities.invokeAndWait(() -> Doc.find(GMLbutton.class, "ok").doClick());
			// Params are sent in their listed order, and v is absent because no param names it.
			// The selected check gives 1 and the selected radio gives its value l. The combo gives
			// rm, the value of its first item, because nothing else was chosen. fixed sends its
			// own value.
			assertEquals("name=Zoë&age=42&day=01.02.03&member=1&size=l&city=rm&fixed=x", Doc.bodies.get(0));
			assertNotNull(Doc.find(GMLframe.class, "answer"));
			// The reply's drawing is awaited with Doc.until.
			Doc.until(() -> Doc.rgb(10, 10) == 0xff0000);
		} finally {
			server.stop(0);
		}
		// an unknown alignment keeps the default one
		assertEquals(javax.swing.SwingConstants.LEADING, Doc.find(GMLlabel.class, "caption").getHorizontalAlignment());
		// the form's key still draws once an answer has been drawn
		press(Doc.find(GMLfield.class, "name"), KeyEvent.VK_F5);
		Doc.until(() -> Doc.rgb(40, 10) == 0x0000ff);
		GMLfield age = Doc.find(GMLfield.class, "age");
		// A number field commits on Enter, and its value then reads as a Number equal to 43.
		age.setText("43");
		press(age, KeyEvent.VK_ENTER);
		assertEquals(43L, ((Number)age.getValue()).longValue());
		// Escape throws away the uncommitted 44 and shows the committed 43 again.
		SwingUtilities.invokeAndWait(() -> age.setText("44"));
		press(age, KeyEvent.VK_ESCAPE);
		assertEquals("43", age.getText());
		// Insert switches the field's formatter into overwrite mode.
		press(age, KeyEvent.VK_INSERT);
		assertTrue(((javax.swing.text.DefaultFormatter)age.getFormatter()).getOverwriteMode());
		GMLfield v = Doc.find(GMLfield.class, "v");
		// The verify function sets the verifier's result from whether tonumber accepts the text:
		// abc fails and 5 passes.
		v.setText("abc");
		assertFalse(v.getInputVerifier().verify(v));
		v.setText("5");
		assertTrue(v.getInputVerifier().verify(v));
		lua("bar:setValue(7)");
		assertEquals(7, Doc.find(JProgressBar.class, "bar").getValue());
		assertEquals("Oslo", Doc.find(JComboBox.class, "city").getItemAt(1));
		// The leading & marks a mnemonic and is removed from the button text, leaving Send.
		assertEquals("&Send".substring(1), Doc.find(JButton.class, "ok").getText());
	}

	@Test
	public void listsSelectAndRefresh() throws Exception {
		// lst has four items but count = 3. Its selected callback has fast = false, while quick's
		// callback uses the default.
		Doc.start("gml = { frame = { name = 'lf', modal = false,\n"
			+ " list = { name = 'lst', rows = 3, count = 3, select = 1,\n"
			+ "  head = { field = { str = 'Name', len = 8 }, field = { str = 'Qty', len = 4 } },\n"
			+ "  item = { field = { str = 'apple' }, field = { str = '1' } }, item = { field = { str = 'pear' }, field = { str = '2' } },\n"
			+ "  item = { field = { str = 'plum' }, field = { str = '3' } }, item = { field = { str = 'fig' }, field = { str = '4' } },\n"
			+ "  selected = { fast = false, function() picked = lst:getSelectedIndex() return '' end },\n"
			+ "  key = { name = 'F3', function() keyed = true return '' end } },\n"
			+ " list = { name = 'quick', count = 2, item = { field = { str = 'a', len = 3 } }, item = { field = { str = 'b', len = 3 } },\n"
			+ "  selected = { function() late = quick:getSelectedIndex() return '' end } } } }", "-lua", "on");
		GMLlist list = Doc.find(GMLlist.class, "lst");
		// The initial select = 1 already fired the callback, and Lua numbers come back as Double.
		assertEquals(1.0, lua("return picked"));
		// Index 3 is beyond count 3 and is refused, so the selection stays at 1.
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(3));
		assertEquals(1, list.getSelectedIndex());
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(2));
		assertEquals(2.0, lua("return picked"));
		press(list, KeyEvent.VK_F3);
		assertEquals(Boolean.TRUE, lua("return keyed"));
		// Refreshing rebuilds the model, which then holds all four items.
		lua("lst:refresh()");
		assertEquals(4, list.getModel().getSize());
		// quick's callback has no fast = false and runs later, so late is still nil right after
		// the selection and is only awaited.
		SwingUtilities.invokeAndWait(() -> Doc.find(GMLlist.class, "quick").setSelectedIndex(1));
		assertEquals(null, lua("return late"));
		Doc.until(() -> Double.valueOf(1.0).equals(lua("return late")));
		// after a refresh the same index selected again fires again
		lua("late = nil quick:refresh()");
		SwingUtilities.invokeAndWait(() -> Doc.find(GMLlist.class, "quick").setSelectedIndex(1));
		Doc.until(() -> Double.valueOf(1.0).equals(lua("return late")));
	}

	@Test
	public void viewsShowPagesAndPageThroughText() throws Exception {
		Doc.write("page.html", "<html><body><p>Hello page</p></body></html>");
		StringBuilder lines = new StringBuilder();
		for (int i = 1; i <= 30; i++) lines.append("line ").append(i).append('\n');
		Doc.write("lines.txt", lines.toString());
		Doc.write("short.txt", "one\ntwo\nthree");
		Doc.write("utf.txt", "grüße\nмир\n");
		// The server echoes the request body, so the echo view shows exactly the parameters it
		// sent.
		HttpServer server = Doc.serve(body -> body);
		// -charset UTF-8 makes the multibyte text in utf.txt and the parameter Zoë come through
		// intact.
		Doc.start("gml = { frame = { modal = false,\n"
			+ " view = { name = 'utf', rows = 2, src = 'utf.txt', w = 200, h = 100 },\n"
			+ " view = { name = 'echo', src = '" + Doc.url(server) + "', param = { name = 'q', value = 'Zoë' }, param = { name = 'n', value = '1' } },\n"
			+ " view = { name = 'html', type = html, src = 'page.html', w = 200, h = 100,\n"
			+ "   loaded = { function() pageLoaded = true return '' end }, key = { name = 'F7', function() viewKey = true return '' end } },\n"
			+ " view = { name = 'ta', rows = 5, src = 'lines.txt', w = 200, h = 200 },\n"
			+ " view = { name = 'whole', src = 'short.txt', w = 200, h = 100 } } }", "-lua", "on", "-charset", "UTF-8");
		// multibyte characters of a paged text, and of the parameters it is fetched with
		Doc.until(() -> Doc.find(GMLtextArea.class, "utf").getText().equals("grüße\nмир\n"));
		Doc.until(() -> Doc.find(GMLtextArea.class, "echo").getText().equals("q=Zoë&n=1"));
		server.stop(0);
		assertEquals(Boolean.TRUE, lua("return pageLoaded"));
		assertTrue(Doc.find(GMLviewer.class, "html").getText().contains("Hello page"));
		press(Doc.find(GMLviewer.class, "html"), KeyEvent.VK_F7);
		assertEquals(Boolean.TRUE, lua("return viewKey"));
		GMLtextArea ta = Doc.find(GMLtextArea.class, "ta");
		Doc.until(() -> ta.getText().startsWith("line 1\n"));
		String[][] steps = { { "PAGE_DOWN", "6" }, { "END", "26" }, { "PAGE_UP", "21" }, { "HOME", "1" }, { "DOWN", "2" }, { "UP", "1" } };
		for (String[] step : steps) {
			// KeyStroke.getKeyStroke turns the key name, such as PAGE_DOWN, into its key code.
			press(ta, javax.swing.KeyStroke.getKeyStroke(step[0]).getKeyCode());
			assertEquals(step[0], "line " + step[1], ta.getText().split("\n")[0]);
			assertEquals(step[0], 5, ta.getText().split("\n").length);
		}
		// end is a Lua keyword, so the method is called by indexing and passing the object itself.
		lua("ta['end'](ta)");
		assertEquals("line 26", ta.getText().split("\n")[0]);
		// with no rows the whole file is shown, its last line too
		Doc.until(() -> Doc.find(GMLtextArea.class, "whole").getText().equals("one\ntwo\nthree"));
	}

	@Test
	public void messagesInsideAFrameAndAsAWindow() throws Exception {
		Doc.start("gml = { frame = { modal = false,\n"
			+ " button = { name = 'in', str = 'In', message = { str = 'inside', type = warning } },\n"
			+ " button = { name = 'out', str = 'Out', message = { str = 'outside', type = error, window = true } } } }");
		// The clicks are queued with invokeLater rather than invokeAndWait, so the test thread
		// does not wait on the click before Doc.message reads the shown text.
		SwingUtilities.invokeLater(() -> Doc.find(GMLbutton.class, "in").doClick());
		assertEquals("inside", Doc.message());
		SwingUtilities.invokeLater(() -> Doc.find(GMLbutton.class, "out").doClick());
		assertEquals("outside", Doc.message());
	}

	@Test
	public void menusKeysAndSignals() throws Exception {
		// The reply wraps the request body in a rect, so the item's param fill=red becomes the
		// square's fill.
		HttpServer server = Doc.serve(body -> "rect = { x = 0, y = 0, w = 20, h = 20, " + body + " }");
		try {
			// The empty item becomes a separator, and index = 3 is kept on the disabled item.
			Doc.start("gml = {\n"
				+ " menubar = { menu = { name = 'file', str = 'File',\n"
				+ "   item = { str = 'Load', src = '" + Doc.url(server) + "', param = { name = 'fill', value = 'red' } },\n"
				+ "   item = { }, item = { str = 'Off', enable = false, index = 3 },\n"
				+ "   selected = { function() sel = file:getSelectedItem():getText() return '' end },\n"
				+ "   activated = { function() act = true return '' end } } },\n"
				+ " frame = { name = 'a', modal = false, menubar = { menu = { str = 'Tools', item = { str = 'Ping', emit = { signal = 'ping' } } } },\n"
				+ "   field = { name = 'fa' }, key = { name = 'F4', function() frameKey = true return '' end } },\n"
				+ " frame = { name = 'b', modal = false, event = { signal = 'ping', function() pinged = (pinged or 0) + 1 return '' end } },\n"
				+ " frame = { window = true, event = { signal = 'ping', function() pinged = (pinged or 0) + 10 return '' end } }\n"
				+ "}", "-lua", "on");
			// The document's menubar belongs to the GMLview that contains the panel.
			JMenuBar bar = ((GMLview)SwingUtilities.getAncestorOfClass(GMLview.class, GMLview.Panel)).getJMenuBar();
			JMenuItem load = item(bar, "Load");
			assertTrue(((JMenu)bar.getMenu(0)).getMenuComponent(1) instanceof JSeparator);
			assertFalse(item(bar, "Off").isEnabled());
			assertEquals(3, ((GMLmenuitem)item(bar, "Off")).getIndex());
			// Selecting an item without clicking it fires the menu's selected callback.
			SwingUtilities.invokeAndWait(() -> load.menuSelectionChanged(true));
			assertEquals("Load", lua("return sel"));
			SwingUtilities.invokeAndWait(() -> load.doClick());
			assertEquals(Boolean.TRUE, lua("return act"));
			Doc.until(() -> Doc.rgb(10, 10) == 0xff0000);
		} finally {
			server.stop(0);
		}
		press(Doc.find(GMLfield.class, "fa"), KeyEvent.VK_F4);
		assertEquals(Boolean.TRUE, lua("return frameKey"));
		JMenuItem ping = item(Doc.find(GMLframe.class, "a").getJMenuBar(), "Ping");
		SwingUtilities.invokeAndWait(() -> ping.doClick());
		// The ping signal reaches the frame's handler (+1) and the window's handler (+10) exactly
		// once each, giving 11.
		assertEquals(11.0, lua("return pinged"));
	}
}
