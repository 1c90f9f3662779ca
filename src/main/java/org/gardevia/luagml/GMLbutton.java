/*
 * Push button built from a GML object. Its label and mnemonic come from the object, and its font
 * and color from the graphics state. It registers with its window or frame for focus handling. A
 * click runs an event scan over the object and then GMLutil.load on the parent, and focus changes
 * update the frame's current component.
 */
package org.gardevia.luagml;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;

@SuppressWarnings("serial")
public class GMLbutton extends JButton implements ActionListener, FocusListener
	{
	private
	GMLgc			Gc = null;
	private
	Graphics2D		Graphics = null;
	private
	GMLobject		Root;
	private
	Container		Focus = null;
	private
	EventAction		Activated = null;

	GMLbutton(GMLgc gc, Graphics2D graphics, GMLobject root, Container cont)
		{
		String str = GMLview.strValue(root, "str", null);
		String name = GMLview.strValue(root, "name", null);

		Gc = gc;
		Graphics = graphics;
		Root = root;
		setName(name);
		setFocus(cont);

		if (str != null)
			{
			// An ampersand marks the mnemonic: for "&Save" the text becomes "Save" and the
			// mnemonic 'S'. Every ampersand is removed, but only the first one counts. For
			// "Save&", with nothing after the ampersand, the label keeps the ampersand as it is.
			int	mnemonic = str.indexOf('&');
			if (mnemonic >= 0 && mnemonic < str.length() - 1)
				{
				String text = str.replace("&", "");
				setText(text);
				setMnemonic(text.charAt(mnemonic));
				}
			else
				setText(str);
			}
		// Font and color are copied from the graphics state at build time.
		setFont(graphics.getFont());
		setForeground(graphics.getColor());
		setAlignmentX(Component.CENTER_ALIGNMENT);
		// The scan gets no panel, so no repaint follows a click.
		Activated = new EventAction(gc, graphics, root, null, null, cont);
		addActionListener(this);
		}

	private void setFocus(Container cont)
		{
		addFocusListener(this);
		Focus = cont;
		if (cont instanceof GMLwindow)
			((GMLwindow) cont).setFocus(this);
		else if (cont instanceof GMLframe)
			((GMLframe) cont).setFocus(this);
		}

	public void	actionPerformed(ActionEvent action)
		{
		String command = action.getActionCommand();
		GMLview.debug("GMLbutton: action: " + command);
		Activated.actionPerformed(action);
		GMLutil.load(Root, getParent());
		}

	public void	focusGained(FocusEvent event)
		{
		displayMessage("GMLbutton:focusGained", event);
		if (Focus instanceof GMLframe)
			((GMLframe) Focus).setCurrent(this);
		}

	public void	focusLost(FocusEvent event)
		{
		displayMessage("GMLbutton:focusLost", event);
		// After a temporary loss the button asks for focus back. After a permanent loss with no
		// opposite component, the frame's current component is cleared.
		if (event.isTemporary())
			requestFocusInWindow();
		else if (event.getOppositeComponent() == null)
			if (Focus instanceof GMLframe)
				((GMLframe) Focus).setCurrent(null);
		}

	private void	displayMessage(String action, FocusEvent event)
		{
		GMLview.debug
			(
			action + (event.isTemporary() ? " (temporary):" : ":") + event.getComponent().getClass().getName()
			+ "; Opposite component: "
			+ (event.getOppositeComponent() != null ? event.getOppositeComponent().getClass().getName() : "null")
			);
		}
	}
