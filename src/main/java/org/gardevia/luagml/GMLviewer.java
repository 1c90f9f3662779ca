package org.gardevia.luagml;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JEditorPane;
import javax.swing.KeyStroke;

/**
 * Read-only editor pane showing a page fetched from src through a temporary file. Key and "loaded"
 * handlers come from the body.
 */
public class GMLviewer extends JEditorPane implements FocusListener
{
	private GMLpanel Panel = null;
	private Container Focus = null;
	private Container Room = null;
	private File file = null;
	private EventAction Loaded = null;

	GMLviewer
	(
		GMLgc gc,
		Graphics2D g,
		GMLobject root,
		GMLpanel panel,
		Container room,
		Container focus
	)
	{
		// get parameters
		String name = GMLview.strValue(root, "name", null);

		// register in Lua if has name
		if ((name != null) && (GMLview.Lua != null))
			GMLview.Lua.register(name, this);

		String text = GMLview.strValue(root, "str", null);
		String src = GMLview.strValue(root, "src", null);
		String type = GMLview.strValue(root, "type", null);
		GMLview.intValue(root, "len", -1);

		// set parameters
		Panel = panel;
		Room = room;		// parent container
		setName(name);
		// This must run before scan, because the EventActions built there capture Focus.
		setFocus(focus);

		// set content type
		if ("html".equals(type))
			setContentType("text/html");
		else if ("rtf".equals(type))
			setContentType("text/rtf");
		else
			setContentType("text/plain");

		// set string
		setFont(g.getFont());
		setForeground(g.getColor());
		setEditable(false);

		// Inline text shows until a successful load replaces the document.
		if (text != null)
			setText(text);

		// scan body
		scan(gc, g, root);

		// load file
		try
		{
			// temporary file for the loaded data
			file = File.createTempFile("gml", ".prn");

			// load data from src
			load(src, getParams(root));
		}
		catch (IOException e)
		{
			// Failures only warn; the viewer is still built, showing any inline text.
			GMLview.warning("GMLviewer.load: " + e.getMessage() + "\nsrc = <" + src + ">");
		}
	}

	// process key and loaded handlers of the body
	private void scan(GMLgc gc, Graphics2D g, GMLobject root)
	{
		for (GMLobject node = (GMLobject)root.value_; node != null; node = node.next_)
		{
			switch (GMLview.Keys.value(node.key_))
			{
				case GMLkeys.KEY:
					key(gc, g, node);
					break;

				case GMLkeys.LOADED:
					loaded(gc, g, node);
					break;

				// unknown, could be a component
				default:
					break;
			}
		}
	}

	// define a key handler
	private void key(GMLgc gc, Graphics2D g, GMLobject root)
	{
		// get parameters
		String name = GMLview.strValue(root, "name", null);

		// getKeyStroke returns null for a null or malformed name, which is reported and skipped.
		KeyStroke stroke = KeyStroke.getKeyStroke(name);

		if (stroke == null)
		{
			// Unknown key format
			GMLview.warning("Unknown key format <" + name + ">");
			return;
		}

		// create event action
		EventAction Handler = new EventAction(gc, g, root, Panel, Room, Focus);

		// The key name doubles as the action-map key, so a later handler for the same name
		// replaces the earlier one.
		getInputMap().put(stroke, name);
		getActionMap().put(name, Handler);
	}

	// define the "loaded" handler
	private void loaded(GMLgc gc, Graphics2D g, GMLobject root)
	{
		// create event action
		Loaded = new EventAction(gc, g, root, Panel, Room, Focus);
	}

	// register the viewer in the focus container
	private void setFocus(Container focus)
	{
		addFocusListener(this);

		Focus = focus;

		if (Focus instanceof GMLwindow)
			((GMLwindow)Focus).setFocus(this);
		else if (Focus instanceof GMLframe)
			((GMLframe)Focus).setFocus(this);
	}

	/** FocusListener
	 *
	 * If the focus container is a frame, the viewer is set current for
	 * operations there. When the viewer loses a temporary focus then it
	 * requests it back.
	 */
	public void focusGained(FocusEvent e)
	{
		displayMessage("GMLviewer:focusGained", e);

		// remember current component
		if (Focus instanceof GMLframe)
			((GMLframe)Focus).setCurrent(this);
	}

	public void focusLost(FocusEvent e)
	{
		displayMessage("GMLviewer:focusLost", e);

		// A temporary loss, such as to a popup, is reclaimed immediately.
		if (e.isTemporary())
		{
			// temporary focus lost, request focus back
			requestFocusInWindow();
		}
		else
		{
			// reset current component if there is no opposite one
			if (e.getOppositeComponent() == null)
			{
				// A null opposite component means focus left for no known component; only then is
				// the frame's current component cleared.
				if (Focus instanceof GMLframe)
					((GMLframe)Focus).setCurrent(null);
			}
		}
	}

	// debug output of a focus event
	private void displayMessage(String prefix, FocusEvent e)
	{
		GMLview.debug
		(
			prefix +
			(e.isTemporary() ? " (temporary):" : ":") +
			e.getComponent().getClass().getName() +
			"; Opposite component: " +
			(e.getOppositeComponent() != null ? e.getOppositeComponent().getClass().getName() : "null")
		);
	}

	/** Remove temporary file */
	@Override
	public void removeNotify()
	{
		// debug
		GMLview.debug("GMLviewer.removeNotify");

		// delete temp file
		try
		{
			// A file that cannot be deleted now is scheduled for deletion at JVM exit.
			if (file != null && !file.delete())
			{
				GMLview.debug("GMLviewer.removeNotify: Can't delete file <" + file.getPath() + ">");

				// delete on exit
				file.deleteOnExit();
			}
		}
		catch (SecurityException e)
		{
			GMLview.debug("GMLviewer.removeNotify: SecurityException" + e);
		}

		// Cleanup runs before the superclass detaches the component.
		super.removeNotify();
	}

	// build "name=value&..." string of the parameters
	private String getParams(GMLobject root)
	{
		// For example, params a=1 and b with no value give "a=1&b=". The result is "" when there
		// are no params.
		String params = "";

		for (GMLobject node = (GMLobject)root.value_; node != null; node = node.next_)
		{
			switch (GMLview.Keys.value(node.key_))
			{
				case GMLkeys.PARAM:
					{
						String name = GMLview.strValue(node, "name", null);
						String value = GMLview.strValue(node, "value", "");

						if (name != null)
						{
							if (params.length() > 0)
								params += "&" + name + "=" + value;
							else
								params = name + "=" + value;
						}
					}
					break;

				default:
					break;
			}
		}

		return params;
	}

	// load src into the temp file, posting params, and show it
	private void load(String src, String params)
		throws IOException
	{
		GMLview.debug("GMLviewer.load: src=<" + src + ">");
		GMLview.debug("GMLviewer.load: data=<" + params + ">");

		if (src == null)
			return;

		// try src as a URL
		String addr = src.replaceAll(" ", "%20");
		URL url = GMLutil.url(addr);

		if (url == null)
		{
			GMLview.warning("GMLviewer.load: src=<" + addr + ">");
			return;
		}

		// get URL attributes
		URLConnection http = url.openConnection();

		// send params
		int len = params.length();

		// setDoOutput must precede getOutputStream. For HTTP this sends a POST with the params;
		// with no params a GET is sent.
		if (len > 0)
		{
			// send params
			byte[] data = params.getBytes();

			http.setDoOutput(true);
			http.getOutputStream().write(data, 0, data.length);
		}

		// get data from server; the streams are closed on errors too
		// Each load overwrites the temp file; read then replaces the whole document.
		try (InputStream in = http.getInputStream(); FileOutputStream out = new FileOutputStream(file))
		{
			// save data to temp file
			int ch = in.read();

			while (ch != -1)
			{
				out.write(ch);
				ch = in.read();
			}
		}

		// open temp file again for reading, and open page
		try (InputStream input = new FileInputStream(file))
		{
			read(input, null);
		}

		// emit "Loaded" event
		if (Loaded != null)
		{
			// This fires only after a load that completes without an exception, and the event
			// argument is null.
			Loaded.actionPerformed(null);
		}
	}
}
