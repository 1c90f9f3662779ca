/*
 * Drives shown windows as a user would and checks what changes on screen. It covers key bindings
 * in a separate window and in the main panel, the right-click system menu with its Start, Console
 * and About items, and credentials for servers that ask for them. Key presses go through press,
 * which waits for focus before dispatching on the event thread.
 */
package org.gardevia.luagml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

public class WindowTest {

	/** Presses key where the keyboard focus is, as a user does, once window has it. */
	private static void press(Window window, int key) throws Exception {
		// Waiting for focus first matters because the key goes to whatever component owns the
		// focus at that moment.
		Doc.until(window::isFocused);
		Doc.idle();
		SwingUtilities.invokeAndWait(() -> {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			// The event is sent straight to the focus owner on the event thread, with no character
			// attached.
			owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
		});
	}

	@Test
	public void aKeyInTheMainPanelDrawsItsBody() throws Exception {
		Doc.start("gml = { key = { name = 'F2', rect = { x = 0, y = 0, w = 20, h = 20, fill = red } },\n"
			+ " frame = { window = true, field = { name = 'wf' }, key = { name = 'F7', rect = { x = 30, y = 0, w = 20, h = 20, fill = cyan } } } }");
		// the window shown keeps the keyboard
		Window window = GMLview.Windows.get(0);
		press(window, KeyEvent.VK_F7);
		// F7 is bound inside the window, so its cyan rect at x 30..50 appears, while F2's red body
		// at x 0..20 is not yet drawn.
		assertEquals(0x00ffff, Doc.rgb(40, 10));
		assertEquals(0xffffff, Doc.rgb(10, 10));
		// with the window still shown, a click on the main panel gives the panel the keys
		Point at = GMLview.Panel.getLocationOnScreen();
		Robot robot = new Robot();
		// A real mouse click at (300, 200) inside the panel is what moves the focus back from the
		// window.
		robot.mouseMove(at.x + 300, at.y + 200);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Waits on the panel's own window, since that window must hold focus before F2 reaches the
		// panel.
		press(SwingUtilities.getWindowAncestor(GMLview.Panel), KeyEvent.VK_F2);
		assertEquals(0xff0000, Doc.rgb(10, 10));
	}

	@Test
	public void theSystemMenu() throws Exception {
		Doc.start("gml = { start = function() starts = (starts or 0) + 1 return '' end }", "-lua", "on");
		// A right-button press is what opens the system menu.
		SwingUtilities.invokeAndWait(() -> GMLview.Panel.dispatchEvent(new MouseEvent(GMLview.Panel, MouseEvent.MOUSE_PRESSED,
			System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 10, 10, 1, true, MouseEvent.BUTTON3)));
		assertTrue(GMLview.Menu.isVisible());
		assertTrue(Doc.item("Quit").isEnabled());
		SwingUtilities.invokeAndWait(() -> Doc.item("Start").doClick());
		// Lua numbers come back as Double. Polling allows for the click's work finishing later,
		// until two runs of start have been counted.
		Doc.until(() -> GMLview.Lua.exec("return starts", GMLlua.TNUMBER).equals(2.0));
		SwingUtilities.invokeAndWait(() -> Doc.item("Console").doClick());
		assertTrue(GMLview.Console.isShowing());
		// The Console item stays disabled while the console is showing.
		assertFalse(Doc.item("Console").isEnabled());
		// Runs twice to show About can be opened again after it is closed.
		for (int i = 0; i < 2; i++) {
			SwingUtilities.invokeAndWait(() -> Doc.item("About...").doClick());
			assertTrue(GMLview.Browser.isShowing());
			SwingUtilities.invokeAndWait(() -> GMLview.Browser.doDefaultCloseAction());
			assertFalse(GMLview.Browser.isShowing());
			assertTrue(Doc.item("About...").isEnabled());
		}
	}

	@Test
	public void credentialsReachServersThatAskForThem() throws Exception {
		HttpServer server = Doc.serve(body -> "gml = { rect = { x = 0, y = 0, w = 20, h = 20, fill = red } }");
		// The server accepts only the user ann with password secret, so the document loads only if
		// the registered credentials are sent.
		Doc.context.setAuthenticator(new BasicAuthenticator("gml") {
			public boolean checkCredentials(String user, String password) {
				return user.equals("ann") && password.equals("secret");
			}
		});
		try {
			GMLview.Auth.setServer("http", "127.0.0.1", server.getAddress().getPort(), "ann", "secret");
			Doc.main(Doc.url(server) + "doc.gml");
			assertEquals(0xff0000, Doc.rgb(10, 10));
			URLConnection connection = new URL(Doc.url(server)).openConnection();
			// Sets the proxy credentials on a fresh connection; the header the server received is
			// then checked in the Basic scheme.
			GMLview.setProxy(connection, "ann:secret");
			connection.getInputStream().close();
			assertEquals("Basic YW5uOnNlY3JldA==", Doc.headers.getFirst("Proxy-Authorization"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
