/*
 * Builds a vertical column of radio buttons from a GML node's item children and reports, under the
 * block's name, the value of the selected button.
 */
package org.gardevia.luagml;

import java.awt.Component;
import java.awt.Graphics2D;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A block of radio buttons in one group, one for each item child.
 */
@SuppressWarnings("serial")
public class GMLradio extends JPanel
	{
	private
	ButtonGroup	Group = new ButtonGroup();

	GMLradio(Graphics2D graphics, GMLobject root)
		{
		setName(GMLview.strValue(root, "name", null));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(GMLview.borderValue(root, "border", null));

		for (GMLobject node = (GMLobject) root.value_; node != null; node = node.next_)
			{
			if (GMLview.Keys.value(node.key_) != GMLkeys.ITEM)
				continue;
			String str = GMLview.strValue(node, "str", "");
			JRadioButton button = new JRadioButton(str);
			// The action command carries the value sent, str when there is no value.
			button.setActionCommand(GMLview.strValue(node, "value", str));
			// Selection is set before the button joins the group; ButtonGroup then keeps the first
			// selected button and deselects any later one marked selected.
			button.setSelected(GMLview.boolValue(node, "selected", false));
			button.setFont(graphics.getFont());
			button.setForeground(graphics.getColor());
			Group.add(button);
			add(button);
			}
		setAlignmentX(Component.CENTER_ALIGNMENT);
		}

	public void getData(Hashtable<String, String> data)
		{
		ButtonModel model = Group.getSelection();
		// Group.getSelection is null until a button is chosen, and nothing is reported then or
		// when the block has no name.
		if (getName() == null || model == null)
			return;
		data.put(getName(), model.getActionCommand());
		}
	}
