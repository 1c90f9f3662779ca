/*
 * List cell renderer that has each list item draw itself, then paints the item's result onto this
 * panel.
 */
package org.gardevia.luagml;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class CellRenderer extends JPanel implements ListCellRenderer
	{
	private
	GMLlistitem	listItem = null;
	
	public void paint(Graphics graphics)
		{
		// paint copies the item stored by the last getListCellRendererComponent call, so that call
		// must come first.
		listItem.copy((Graphics2D) graphics);
		}

	public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus)
			{
			// The list's values must be GMLlistitem objects, or this cast fails.
			listItem = (GMLlistitem) value;
			listItem.draw(index, isSelected);
			return this;
			}
	}
