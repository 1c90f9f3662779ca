/*
 * Builds a progress bar from a GML node with range min to max, 0 to 100 by default, starting at
 * value, and registers it with Lua under its name.
 */
package org.gardevia.luagml;

import java.awt.Graphics2D;

import javax.swing.JProgressBar;

@SuppressWarnings("serial")
public class GMLprogress extends JProgressBar
	{
	GMLprogress(Graphics2D graphics, GMLobject root)
		{
		String name = GMLview.strValue(root, "name", null);

		// Scripts move the bar through its registered name.
		if (name != null && GMLview.Lua != null)
			GMLview.Lua.register(name, this);
		setName(name);
		setMinimum(GMLview.intValue(root, "min", 0));
		setMaximum(GMLview.intValue(root, "max", 100));
		setValue(GMLview.intValue(root, "value", 0));
		setFont(graphics.getFont());
		setForeground(graphics.getColor());
		}
	}
