/*
 * Key action for a formatted field. Enter commits the edit, Escape resets the text to the
 * committed value, and Insert toggles the formatter's overwrite mode.
 */
package org.gardevia.luagml;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;

class FieldAction extends AbstractAction
	{
	GMLfield	Field;
	KeyStroke	Key;

	FieldAction(GMLfield field, KeyStroke key)
		{
		Field = field;
		Key = key;
		}

	public void actionPerformed(ActionEvent action)
		{
		JFormattedTextField.AbstractFormatter	format;

		switch (Key.getKeyCode())
			{
			case KeyEvent.VK_ENTER:
				try
					{
					// On a ParseException the typed text stays and the value is not changed.
					Field.commitEdit();
					}
				catch (ParseException e) {}
				break;
			case KeyEvent.VK_ESCAPE:
				// Setting the current value again reformats it, which drops any uncommitted
				// typing.
				Field.setValue(Field.getValue());
				break;
			case KeyEvent.VK_INSERT:
				format = Field.getFormatter();
				// For any other formatter type, Insert does nothing.
				if (format instanceof DefaultFormatter)
					((DefaultFormatter) format).setOverwriteMode(!((DefaultFormatter) format).getOverwriteMode());
				else if (format instanceof NumberFormatter)
					((NumberFormatter) format).setOverwriteMode(!((NumberFormatter) format).getOverwriteMode());
				else if (format instanceof DateFormatter)
					((DateFormatter) format).setOverwriteMode(!((DateFormatter) format).getOverwriteMode());
				break;
			}
		}
	}
