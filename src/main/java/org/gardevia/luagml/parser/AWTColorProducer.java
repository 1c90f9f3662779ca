package org.gardevia.luagml.parser;

import java.awt.Color;

import org.apache.batik.parser.ParseException;

/** Makes a colour with a given alpha from a colour string. */
public class AWTColorProducer {
	private static final GMLcolor Colors = new GMLcolor();

	public static Color createColor(String s, int alpha) throws ParseException {
		Color color = Colors.get(s);
		if (color == null) throw new ParseException("unknown colour <" + s + ">", 1, 1);
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}
}
