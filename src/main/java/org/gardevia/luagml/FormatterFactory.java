package org.gardevia.luagml;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;

/**
 * Picks a formatter for a GMLfield from its Type. A number has no grouping separators, a date uses
 * the day.month.two-digit-year pattern, and any other type is plain text in insert mode.
 */
class FormatterFactory extends JFormattedTextField.AbstractFormatterFactory
	{
	public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField field)
		{
		// Only GMLfield instances may use this factory, and Type must not be null.
		GMLfield fld = (GMLfield) field;
		if (fld.Type.equals("number"))
			{
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setGroupingUsed(false);
			NumberFormatter numberFormatter = new NumberFormatter(formatter);
			// Refusing invalid edits rejects keystrokes that leave text the format cannot parse.
			numberFormatter.setAllowsInvalid(false);
			return numberFormatter;
			}
		if (fld.Type.equals("date"))
			{
			DateFormatter dateFormatter = new DateFormatter(new SimpleDateFormat("dd.MM.yy"));
			dateFormatter.setAllowsInvalid(false);
			return dateFormatter;
			}
		DefaultFormatter defaultFormatter = new DefaultFormatter();
		defaultFormatter.setOverwriteMode(false);
		return defaultFormatter;
		}
	}
