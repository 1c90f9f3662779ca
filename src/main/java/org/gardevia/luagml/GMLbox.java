/*
 * Swing panel laid out as a row or a column, built from a GML object; scanning the object tree
 * adds its children to this panel.
 */
package org.gardevia.luagml;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class GMLbox extends JPanel
	{
	private
	GMLobject		Root = null;
	private
	BoxLayout		Layout = null;
	private
	int				TypeLayout;
	private
	GMLscan			Scan = null;

	GMLbox(GMLgc gc, Graphics2D graphics, GMLobject root, GMLpanel panel, Container cont)
		{
		Root = root;
		Scan = new GMLscan(panel, this, cont);
		String type = GMLview.strValue(root, "type", "row");
		Color color = GMLview.colorValue(root, "color", null);

		// Any type other than "col", including the default "row", gives a horizontal box.
		if (type.equals("col"))
			{
			Layout = new BoxLayout(this, BoxLayout.Y_AXIS);
			TypeLayout = BoxLayout.Y_AXIS;
			}
		else
			{
			Layout = new BoxLayout(this, BoxLayout.X_AXIS);
			TypeLayout = BoxLayout.X_AXIS;
			}
		setLayout(Layout);
		setBorder(GMLview.borderValue(root, "border", null));

		Paint	paint = null;

		// The color is set only while the children are scanned, and the previous paint is restored
		// afterward, so later siblings keep the old color.
		if (color != null)
			{
			paint = graphics.getPaint();
			graphics.setColor(color);
			}

		Scan.scan(gc, graphics, root);

		if (color != null)
			graphics.setPaint(paint);
		}

	public	int		getTypeLayout()
		{
		return TypeLayout;
		}
	}
