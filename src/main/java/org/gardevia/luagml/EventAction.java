/*
 * Swing action that runs a GMLscan over a stored GML object with stored gc and graphics state,
 * then repaints the panel if one was given.
 */
package org.gardevia.luagml;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EventAction extends AbstractAction
	{
	private
	GMLgc			Gc = null;
	private
	GMLobject		Root = null;
	private
	Graphics2D		Graphics = null;
	private
	GMLscan			Scan = null;
	private
	GMLpanel		Panel = null;

	EventAction(GMLgc gc, Graphics2D graphics, GMLobject root, GMLpanel panel, Container cont, Container focus)
		{
		Gc = gc;
		Root = root;
		Graphics = graphics;
		Panel = panel;
		// The scanner is built once here and reused on every action.
		Scan = new GMLscan(panel, cont, focus);
		}

	public void actionPerformed(ActionEvent action)
		{
		GMLview.debug("EventAction:action");
		Scan.scan(Gc, Graphics, Root);
		// FieldVerifier passes a null panel, so no repaint follows its scans.
		if (Panel != null)
			Panel.repaint();
		}
	}
