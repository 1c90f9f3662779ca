/*
 * Builds a formatted input field from a GML node, registers it with Lua by name, binds its editing
 * keys, and turns verify and key children into an input verifier and key actions. Focus changes
 * tell the owning frame which field is current, and getData reports the text under the field's
 * name.
 */
package org.gardevia.luagml;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;

/**
 * Input field of type text, number or date. ENTER commits, ESCAPE discards the edit and INSERT
 * toggles overwrite mode; a verify child checks the input before the focus leaves.
 */
@SuppressWarnings("serial")
public class GMLfield extends JFormattedTextField implements FocusListener
	{
	// read by FormatterFactory
	String			Type = "text";
	private
	GMLpanel		Panel = null;
	private
	Container		Room = null;
	private
	Container		Focus = null;
	private
	FieldVerifier	Verifier = null;

	GMLfield(GMLgc gc, Graphics2D graphics, GMLobject root, GMLpanel panel, Container room, Container focus)
		{
		String name = GMLview.strValue(root, "name", null);
		String str = GMLview.strValue(root, "str", null);
		int len = GMLview.intValue(root, "len", 0);

		if (name != null && GMLview.Lua != null)
			GMLview.Lua.register(name, this);
		Type = GMLview.strValue(root, "type", "text");
		Panel = panel;
		Room = room;
		setName(name);
		setFocus(focus);
		// The factory has to be set before the initial text so that commitEdit parses it with the
		// formatter for Type; a text the formatter rejects stays shown but uncommitted.
		setFormatterFactory(new FormatterFactory());
		if (str != null)
			{
			setText(str);
			try
				{
				commitEdit();
				}
			catch (java.text.ParseException e) {}
			}
		if (len > 0)
			setColumns(len);
		setFont(graphics.getFont());
		setForeground(graphics.getColor());
		bind("ENTER");
		bind("ESCAPE");
		bind("INSERT");

		// verify and key children
		for (GMLobject node = (GMLobject) root.value_; node != null; node = node.next_)
			{
			switch (GMLview.Keys.value(node.key_))
				{
				// Each verify child installs a fresh verifier, so when there are several the last
				// one is used.
				case GMLkeys.VERIFY:
					Verifier = new FieldVerifier();
					Verifier.setVerifier(node);
					setInputVerifier(Verifier);
					break;
				case GMLkeys.KEY:
					// Panel, Room and Focus are set above, before this loop, because the key
					// actions are built with them.
					key(gc, graphics, node);
					break;
				default:
					break;
				}
			}
		}

	private void bind(String name)
		{
		KeyStroke key = KeyStroke.getKeyStroke(name);
		getInputMap().put(key, name);
		getActionMap().put(name, new FieldAction(this, key));
		}

	private void key(GMLgc gc, Graphics2D graphics, GMLobject root)
		{
		String name = GMLview.strValue(root, "name", null);
		KeyStroke stroke = KeyStroke.getKeyStroke(name);

		// KeyStroke.getKeyStroke gives null for a name it cannot parse; the child is then skipped
		// after a warning.
		if (stroke == null)
			{
			GMLview.warning("Unknown key format <" + name + ">");
			return;
			}
		getInputMap().put(stroke, name);
		getActionMap().put(name, new EventAction(gc, graphics, root, Panel, Room, Focus));
		}

	/**
	 * A verify body calls this to accept or refuse the input.
	 */
	public void setVerify(boolean verify)
		{
		if (Verifier != null)
			Verifier.setVerify(verify);
		}

	public void getData(Hashtable<String, String> data)
		{
		if (getName() != null)
			data.put(getName(), getText());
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

	public void	focusGained(FocusEvent event)
		{
		if (Focus instanceof GMLframe)
			((GMLframe) Focus).setCurrent(this);
		}

	public void	focusLost(FocusEvent event)
		{
		// A temporary loss, as to a menu, takes the focus straight back; a permanent loss with no
		// opposite component clears the frame's current component.
		if (event.isTemporary())
			requestFocusInWindow();
		else if (event.getOppositeComponent() == null)
			if (Focus instanceof GMLframe)
				((GMLframe) Focus).setCurrent(null);
		}
	}
