package org.gardevia.luagml;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

// cursor movement action for a text area
class TextAction extends AbstractAction
{
	// control to handle
	GMLtextArea Text;
	// key of the action
	KeyStroke Key;

	/**
	 * One action per key stroke; the key fixed here decides the movement.
	 */
	TextAction(GMLtextArea text, KeyStroke key)
	{
		Text = text;
		Key = key;
	}

	/** Action listener */
	public void actionPerformed(ActionEvent e)
	{
		// Only the key code is used, so modifiers are ignored. Unlisted keys do nothing.
		switch (Key.getKeyCode())
		{
			case KeyEvent.VK_UP:			// move cursor Up
				Text.up();
				break;

			case KeyEvent.VK_DOWN:			// move cursor Down
				Text.down();
				break;

			case KeyEvent.VK_LEFT:			// move cursor Left
				Text.left();
				break;

			case KeyEvent.VK_RIGHT:			// move cursor Right
				Text.right();
				break;

			case KeyEvent.VK_PAGE_UP:		// move cursor Page Up
				Text.page_up();
				break;

			case KeyEvent.VK_PAGE_DOWN:		// move cursor Page Down
				Text.page_down();
				break;

			case KeyEvent.VK_HOME:			// move cursor Home
				Text.home();
				break;

			case KeyEvent.VK_END:			// move cursor End
				Text.end();
				break;

			default:
				break;
		}
	}
}
