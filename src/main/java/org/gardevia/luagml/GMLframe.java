package org.gardevia.luagml;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics2D;

import javax.swing.JInternalFrame;

/**
 * Internal frame. A modal one goes on the glass pane, a modeless one on the desktop. Documents
 * loaded through it get parameters filled from its input components.
 */
@SuppressWarnings("serial")
public class GMLframe extends JInternalFrame
{
	private GMLgc Gc = null;
	private Graphics2D Graphics = null;
	private GMLscan Scan = null;
	private boolean Modal = false;
	private Component Current = null;

	GMLframe
	(
		GMLgc gc,
		Graphics2D g,
		GMLobject root,
		GMLpanel panel,
		boolean modal
	)
	{
		Gc = gc;		// used by load
		Graphics = g; 	// used by load
		Modal = modal;

		// get attributes
		String name = GMLview.strValue(root, "name", null);
		String title = GMLview.strValue(root, "title", null);

		// register in Lua if has name
		if ((name != null) && (GMLview.Lua != null))
			GMLview.Lua.register(name, this);

		if (title != null)
			setTitle(title);
		setName(name);
		setClosable(true);
		setResizable(true);
		setIconifiable(true);
		// close() disposes the frame once it is off the glass.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addInternalFrameListener(new MyInternalFrameAdapter(this));

		// The policy must be installed before scan, because children add themselves to it.
		setFocusTraversalPolicy(new FocusPolicy());
		getContentPane().setLayout(new FlowLayout());

		// scan body
		Scan = new GMLscan(panel, getContentPane(), this);
		Scan.scan(gc, g, root);

		pack();

		if (Modal)
			GMLview.onGlass(this);
		else
			GMLview.Desktop.add(this);
	}

	/**
	 * set focused object for switching using keyboard
	 */
	public void setFocus(Component focus)
	{
		((FocusPolicy)getFocusTraversalPolicy()).add(focus);
	}

	// component holding the focus in this frame, null when none
	public void setCurrent(Component current)
	{
		Current = current;
	}

	// load a document with parameters filled from this frame
	public void load(String url, GMLparams p, GMLargs a)
	{
		GMLview.Panel.load(Gc, Graphics, url, GMLutil.getParams(getContentPane(), p), a);
	}

	public boolean getModal()
	{
		return Modal;
	}

	// true puts the frame back on the glass
	public void setModal(boolean modal)
	{
		Modal = modal;
		if (modal && getParent() != GMLview.Glass)
			GMLview.onGlass(this);
	}

	// a modal frame is put back on the glass; visible shows or hides it
	public void setVisible(boolean modal, boolean visible)
	{
		if (modal)
			setModal(true);
		setVisible(visible);
	}

	/**
	 * The frame leaves the glass, which hides when nothing is left on it; then it is disposed.
	 */
	public void close()
	{
		if (getParent() == GMLview.Glass)
		{
			GMLview.Glass.remove(this);
			if (GMLview.Glass.getComponentCount() == 0)
				GMLview.Glass.setVisible(false);
		}
		dispose();
	}
}
