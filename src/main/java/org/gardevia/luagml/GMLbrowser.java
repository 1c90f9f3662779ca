/*
 * Internal frame that shows HTML text read-only in a scroll pane; Escape or the close button hides
 * it, and the frame is not disposed.
 */
package org.gardevia.luagml;

import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class GMLbrowser extends JInternalFrame
	{
	private
	JEditorPane	Page = null;
	private
	JMenuItem	Item = null;

	GMLbrowser()
		{
		Page = new JEditorPane();
		Page.setEditable(false);
		Page.setContentType("text/html");
		add(new JScrollPane(Page));
		setTitle("About the GMLview");
		setResizable(true);
		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		KeyStroke key = KeyStroke.getKeyStroke("ESCAPE");
		BrowserAction action = new BrowserAction(this);
		getInputMap().put(key, "ESCAPE");
		getActionMap().put("ESCAPE", action);
		}

	public void setText(String str)
		{
		Page.setText(str);
		}

	public void setItem(JMenuItem item)
		{
		Item = item;
		}

	/**
	 * The linked menu item is disabled while the frame is shown and enabled again once it is
	 * hidden, so it cannot open the frame a second time.
	 */
	public void setVisible(boolean value)
		{
		if (Item != null)
			Item.setEnabled(!value);
		super.setVisible(value);
		}
	}
