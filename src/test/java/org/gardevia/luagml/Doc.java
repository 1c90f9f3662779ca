/*
 * Test helpers that write documents into a temporary code base, start GMLview.main on them and
 * poll until the panel has drawn. Further helpers read pixels, look up components across all
 * windows, answer message boxes, catch error exits and run a loopback HTTP server that records
 * each request.
 */
package org.gardevia.luagml;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

/** Test helper: runs GMLview.main on a document in a temporary code base, as a user starts it. */
class Doc {
	/**
	 * Created on first use by base and shared by every document written during the run.
	 */
	static File dir;
	/**
	 * Bodies of the requests the server has received, in order; serve clears them.
	 */
	static final List<String> bodies = new ArrayList<String>();
	static Headers headers;
	static HttpContext context;

	static String base() throws IOException {
		if (dir == null) dir = Files.createTempDirectory("gml").toFile();
		return dir.toURI().toString();
	}

	static File write(String name, String text) throws IOException {
		base();
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Starts the application on gml with the given options, and waits until it has drawn. */
	static void start(String gml, String... options) throws Exception {
		write("doc.gml", gml);
		main("doc.gml", options);
	}

	/** Starts the application on the document at url, relative to the code base. */
	static void main(String url, String... options) throws Exception {
		// The interpreter left from an earlier start is cleared before main runs again.
		GMLview.Lua = null;
		List<String> args = new ArrayList<String>(List.of(options));
		// The given options come before the fixed code base and size, and the document's url comes
		// last.
		args.addAll(List.of("-codebase", base(), "-width", "400", "-height", "300", url));
		GMLview.main(args.toArray(new String[0]));
		settle();
	}

	static void settle() throws Exception {
		// Waiting for both the panel and its back image, then a few idle rounds, lets queued
		// painting finish before a test reads pixels.
		until(() -> GMLview.Panel != null && GMLview.Panel.getBimg() != null);
		idle();
	}

	static void idle() throws Exception {
		for (int i = 0; i < 3; i++) {
			Thread.sleep(50);
			// An empty invokeAndWait returns only after the events queued before it have run.
			SwingUtilities.invokeAndWait(() -> { });
		}
	}

	static void until(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// Polls every 20 ms and fails the test after about 10 seconds.
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	static int rgb(int x, int y) {
		// The alpha byte is masked off so results compare with plain 0xrrggbb values.
		return GMLview.Panel.getBimg().getRGB(x, y) & 0xffffff;
	}

	/** The panel as shown, nested panels included. */
	static BufferedImage screen() throws Exception {
		BufferedImage image = new BufferedImage(GMLview.Panel.getWidth(), GMLview.Panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> GMLview.Panel.paint(image.getGraphics()));
		return image;
	}

	static <T extends Component> T find(Class<T> type, String name) {
		for (Window w : Window.getWindows()) {
			T found = find(w, type, name);
			if (found != null) return found;
		}
		return null;
	}

	static <T extends Component> T find(Container c, Class<T> type, String name) {
		for (Component child : c.getComponents()) {
			// Depth first; a null name matches any component of the type.
			if (type.isInstance(child) && (name == null || name.equals(child.getName()))) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container)child, type, name);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** An item of the system menu. */
	static JMenuItem item(String text) {
		for (Component c : GMLview.Menu.getComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem)c).getText())) return (JMenuItem)c;
		return null;
	}

	/** Waits for a message box, closes it and gives its message. */
	static String message() throws Exception {
		JOptionPane[] pane = new JOptionPane[1];
		until(() -> (pane[0] = find0()) != null);
		String text = String.valueOf(pane[0].getMessage());
		// Setting the value on the event thread closes the dialog, as pressing OK would.
		SwingUtilities.invokeAndWait(() -> pane[0].setValue(JOptionPane.OK_OPTION));
		return text;
	}

	private static JOptionPane find0() {
		for (Window w : Window.getWindows()) {
			JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class, null) : null;
			// A pane whose value is still uninitialized has not been answered, so one closed
			// before is not picked up again.
			if (pane != null && pane.isShowing() && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) return pane;
		}
		return null;
	}

	/** Runs main, which reports an error and exits: gives the error's message. */
	@SuppressWarnings("removal")
	static String error(String... args) throws Exception {
		// Every permission is granted except exit, which throws, so main can end without stopping
		// the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		// Main runs on its own thread while message waits for the error box and closes it.
		Thread main = new Thread(() -> {
			try {
				GMLview.main(args);
			} catch (SecurityException e) {
			}
		});
		main.start();
		try {
			return message();
		} finally {
			main.join(10000);
			// The join and the reset run even when no message arrives.
			System.setSecurityManager(null);
		}
	}

	/** A loopback HTTP server whose answer is made from each request's body. */
	static HttpServer serve(Function<String, String> answer) throws IOException {
		bodies.clear();
		// Port 0 lets the system pick a free port; url reads the bound port back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		context = server.createContext("/", exchange -> {
			headers = exchange.getRequestHeaders();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			bodies.add(body);
			byte[] reply = answer.apply(body).getBytes(StandardCharsets.UTF_8);
			// The reply length is given up front, in bytes of its UTF-8 form.
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		return server;
	}

	static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}
