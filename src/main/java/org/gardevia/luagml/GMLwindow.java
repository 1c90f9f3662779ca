package org.gardevia.luagml;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics2D;

import javax.swing.JFrame;

/**
 * Top-level window. Documents loaded through it get parameters filled from its input components.
 */
public class GMLwindow extends JFrame
{
	private GMLgc Gc = null;
	private GMLobject Root = null;
	private Graphics2D Graphics = null;
	private GMLscan Scan = null;

	GMLwindow
	(
		GMLgc gc,
		Graphics2D g,
		GMLobject root,
		GMLpanel panel
	)
	{
		Gc = gc;		// used by load
		Root = root;
		Graphics = g; 	// used by load

		// get attributes
		String name = GMLview.strValue(root, "name", null);

		// register in Lua if has name
		if ((name != null) && (GMLview.Lua != null))
			GMLview.Lua.register(name, this);

		// create a scan object
		Scan = new GMLscan(panel, getContentPane(), this);

		// get attributes
		String title = GMLview.strValue(root, "title", null);

		// set window title
		if (title != null)
			setTitle(title);

		// set window name
		setName(name);

		// set layout
		setLayout(new FlowLayout());

		// The policy must be installed before scan, because children such as GMLviewer cast it to
		// FocusPolicy and add themselves during scanning.
		setFocusTraversalPolicy(new FocusPolicy());

		// scan body
		Scan.scan(gc, g, root);

		// pack frame
		pack();

		// unhide
		setVisible(true);

		// This runs after setVisible, once the window has been laid out.
		focusPolicy();
	}

	// debug output of the first focusable component
	private void focusPolicy()
	{
		FocusTraversalPolicy policy = getFocusTraversalPolicy();

		GMLview.debug
		(
			"GMLwindow:focusPolicy: first=" + policy.getFirstComponent(this)
		);
	}

	/**
	 * set focused object for switching using keyboard
	 */
	public void setFocus(Component focus)
	{
		// set focused component
		((FocusPolicy)getFocusTraversalPolicy()).add(focus);
	}

	// load a document with parameters filled from this window
	public void load(String url, GMLparams p, GMLargs a)
	{
		// Null parameters in p are filled from the components of this window's body; a null p
		// stays null.
		GMLview.Panel.load
		(
			Gc,
			Graphics,
			url, GMLutil.getParams(getContentPane(), p), a
		);
	}

	/**
	 * The window is disposed first; then its related data is cleared.
	 */
	public void close()
	{
		// close window
		dispose();

		// clear data related to this window
		GMLview.clear(this);
	}
}
