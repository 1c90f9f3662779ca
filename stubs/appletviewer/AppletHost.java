/*
 * Stand-in for a browser's applet host, which no browser or registry offers any more. It does the
 * host's part for GMLview and no more: parameters from name=value arguments, the code base from
 * codebase=url, init() and start(), a window of width x height, stop() and destroy() on closing.
 *
 *   java -cp luagml.jar appletviewer.AppletHost codebase=file:///path/ url=demo.gml lua=on
 */
package appletviewer;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JFrame;

import org.gardevia.luagml.GMLview;

@SuppressWarnings({"deprecation", "removal"})
public class AppletHost implements AppletStub {
	private final HashMap<String, String> parameters = new HashMap<String, String>();

	AppletHost(String[] args) {
		for (String arg : args) {
			int i = arg.indexOf('=');
			if (i > 0) parameters.put(arg.substring(0, i), arg.substring(i + 1));
		}
	}

	public static void main(String[] args) {
		AppletHost host = new AppletHost(args);
		final GMLview applet = new GMLview();
		applet.setStub(host);
		applet.init();
		applet.start();
		JFrame frame = new JFrame("LuaGML applet");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				applet.stop();
				applet.destroy();
			}
		});
		frame.add(applet);
		frame.setSize(Integer.parseInt(host.parameters.getOrDefault("width", "800")),
			Integer.parseInt(host.parameters.getOrDefault("height", "600")));
		frame.setVisible(true);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return new URL(parameters.get("codebase"));
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
