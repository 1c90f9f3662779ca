package org.gardevia.luagml;

import java.awt.Container;
import java.awt.Graphics2D;

/**
 * Handler of a signal: registered in the action map of its frame or window under the signal, so
 * that GMLview.events finds it and runs its body.
 */
@SuppressWarnings("serial")
public class GMLevent extends EventAction
	{
	GMLevent(GMLgc gc, Graphics2D graphics, GMLobject root, GMLpanel panel, Container focus)
		{
		super(gc, graphics, root, panel, room(frame(focus)), frame(focus));
		String signal = GMLview.strValue(root, "signal", null);
		Container frame = frame(focus);

		if (signal == null)
			return;
		if (frame instanceof GMLframe)
			((GMLframe) frame).getActionMap().put(signal, this);
		else if (frame instanceof GMLwindow)
			((GMLwindow) frame).getRootPane().getActionMap().put(signal, this);
		}

	// a list hands itself as focus; its frame is what counts
	private static Container frame(Container focus)
		{
		return focus instanceof GMLlist ? ((GMLlist) focus).getFocus() : focus;
		}

	private static Container room(Container frame)
		{
		if (frame instanceof GMLframe)
			return ((GMLframe) frame).getContentPane();
		if (frame instanceof GMLwindow)
			return ((GMLwindow) frame).getContentPane();
		return null;
		}
	}
