package org.gardevia.luagml;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

@SuppressWarnings("serial")
public class GMLconsole extends JInternalFrame
	{
	private
	JTextArea	Text = null;
	private
	JMenuItem	Item = null;

	GMLconsole()
		{
		Text = new JTextArea();
		Text.setEditable(false);
		add(new JScrollPane(Text));
		setTitle("Console");
		setResizable(true);
		setClosable(true);
		setMaximizable(true);
		setIconifiable(true);
		// Closing only hides the console, so later warnings can show it again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		}

	public void append(String str)
		{
		Text.append(str);
		}

	public void setItem(JMenuItem item)
		{
		Item = item;
		}

	/**
	 * The menu item stays disabled while the console is shown.
	 */
	public void setVisible(boolean value)
		{
		if (Item != null)
			Item.setEnabled(!value);
		super.setVisible(value);
		}
	}
