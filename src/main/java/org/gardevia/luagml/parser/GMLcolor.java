/*
 * Maps colour strings to AWT colours: a fixed table of named colours, with the hex forms parsed on
 * each lookup instead of stored.
 */
package org.gardevia.luagml.parser;

import java.awt.Color;
import java.util.Hashtable;

/**
 * Colours by name (those java.awt.Color names, in lower case) or as "#rrggbb" and "#rgb".
 */
@SuppressWarnings("serial")
public class GMLcolor extends Hashtable<String, Color> {

	public GMLcolor() {
		super(15, 1);
		put("black", Color.black);
		put("blue", Color.blue);
		put("cyan", Color.cyan);
		put("darkgray", Color.darkGray);
		put("dark_gray", Color.darkGray);
		put("gray", Color.gray);
		put("green", Color.green);
		put("lightgray", Color.lightGray);
		put("light_gray", Color.lightGray);
		put("magenta", Color.magenta);
		put("orange", Color.orange);
		put("pink", Color.pink);
		put("red", Color.red);
		put("white", Color.white);
		put("yellow", Color.yellow);
	}

	/** Null for anything that is no colour. */
	public Color get(String s) {
		if (s == null) return null;
		// A six-digit form such as #336699 goes straight to Color's packed RGB constructor, with
		// full alpha.
		if (s.matches("#[0-9a-fA-F]{6}")) return new Color(Integer.parseInt(s.substring(1), 16));
		if (s.matches("#[0-9a-fA-F]{3}")) {
			int rgb = Integer.parseInt(s.substring(1), 16);
			// Each hex digit of the short form is multiplied by 17 to fill a byte, so #f80 gives
			// red 255, green 136 and blue 0.
			return new Color((rgb >> 8) * 17, (rgb >> 4 & 15) * 17, (rgb & 15) * 17);
		}
		return super.get(s);
	}
}
