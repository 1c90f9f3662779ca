/*
 * Action that redraws a GML object tree into the panel's buffered image and then repaints the main
 * view.
 */
package org.gardevia.luagml;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class GMLaction extends AbstractAction
	{
	private
	GMLobject	Root;
	private
	GMLpanel	Panel;
	private
	GMLgc		Gc;

	GMLaction(GMLgc gc, GMLobject root, GMLpanel panel)
		{
		GMLview.debug("GMLaction");
		Root = root;
		Panel = panel;
		Gc = new GMLgc(gc, root);
		// The copied gc state is saved once here and restored before each scan, so every run
		// starts from the same state.
		Gc.save();
		}

	private void scan()
		{
		GMLview.debug("GMLaction:scan");
		Gc.g2d = Panel.getBimg().createGraphics();
		Gc.restore();
		Panel.scan(Gc, Gc.g2d, Root);
		// The graphics is disposed after each scan, and the next scan creates a new one from the
		// image.
		Gc.g2d.dispose();
		GMLview.Panel.repaint();
		}

	public	void	actionPerformed(ActionEvent action)
		{
		String command = action.getActionCommand();
		GMLview.debug("GMLaction: action: " + command);
		scan();
		}
	}
