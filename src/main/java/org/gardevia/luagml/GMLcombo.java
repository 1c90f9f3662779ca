/*
 * Builds a drop-down list from the item children of a GML node and reports the chosen entry's
 * value under the list's name. The shown strings and the values sent are kept at matching indexes.
 */
package org.gardevia.luagml;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class GMLcombo extends JComboBox<String>
	{
	private
	Vector<String>	Values = new Vector<String>();

	GMLcombo(Graphics2D graphics, GMLobject root, Container focus)
		{
		setName(GMLview.strValue(root, "name", null));

		// Each item shows str and sends value, or str when it has no value.
		for (GMLobject node = (GMLobject) root.value_; node != null; node = node.next_)
			{
			if (GMLview.Keys.value(node.key_) != GMLkeys.ITEM)
				continue;
			String str = GMLview.strValue(node, "str", "");
			addItem(str);
			// Values grows in step with the items, so an index into the list is also an index into
			// Values.
			Values.add(GMLview.strValue(node, "value", str));
			}
		setFont(graphics.getFont());
		setForeground(graphics.getColor());
		setAlignmentX(Component.CENTER_ALIGNMENT);
		if (focus instanceof GMLwindow)
			((GMLwindow) focus).setFocus(this);
		else if (focus instanceof GMLframe)
			((GMLframe) focus).setFocus(this);
		}

	public void getData(Hashtable<String, String> data)
		{
		// An unnamed list, or one with nothing selected, adds nothing.
		if (getName() == null || getSelectedIndex() < 0)
			return;
		data.put(getName(), Values.get(getSelectedIndex()));
		}
	}
