/*
 * Check box built from a GML object's name, label, initial state, icon and text alignment; it
 * reports its state into a data table under its name.
 */
package org.gardevia.luagml;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JCheckBox;

@SuppressWarnings("serial")
public class GMLcheck extends JCheckBox implements ActionListener
	{
	private
	String	Value;

	GMLcheck(Graphics2D graphics, GMLobject root)
		{
		String name = GMLview.strValue(root, "name", null);
		String str = GMLview.strValue(root, "str", null);
		boolean selected = GMLview.boolValue(root, "selected", false);
		int hstr = GMLview.alignValue(root, "hstr", -1);
		int vstr = GMLview.alignValue(root, "vstr", -1);
		Value = GMLview.strValue(root, "value", null);

		setFont(graphics.getFont());
		setForeground(graphics.getColor());
		setText(str);
		setName(name);
		setSelected(selected);
		setIcon(GMLview.iconValue(root, "icon", null));
		// An alignment of -1 keeps Swing's default text position.
		if (hstr != -1)
			setHorizontalTextPosition(hstr);
		if (vstr != -1)
			setVerticalTextPosition(vstr);
		setAlignmentX(Component.CENTER_ALIGNMENT);
		addActionListener(this);
		}

	public void getData(Hashtable<String, String> data)
		{
		// A check box without a name adds nothing to the data.
		if (getName() == null)
			return;
		// Without a value, the entry is "1" when checked and "0" when not; with value "x", it is
		// "x" when checked and an empty string when not.
		data.put(getName(), Value == null ? (isSelected() ? "1" : "0") : (isSelected() ? Value : ""));
		}
	/**
	 * A click only logs; the state is read later through getData.
	 */
	public void	actionPerformed(ActionEvent action)
		{
		String command = action.getActionCommand();
		GMLview.debug("GMLcheck: action: " + command);
		}
	}
