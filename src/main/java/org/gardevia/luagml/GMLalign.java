package org.gardevia.luagml;

import java.util.Hashtable;

import javax.swing.JLabel;

@SuppressWarnings("serial")
class GMLalign extends Hashtable<String, Integer>
	{
	GMLalign()
		{
		// Capacity 5 with load factor 1 holds the five names without rehashing.
		super(5, 1);

		put("left", JLabel.LEFT);
		put("center", JLabel.CENTER);
		put("right", JLabel.RIGHT);
		put("top", JLabel.TOP);
		put("bottom", JLabel.BOTTOM);
		}

	int get(String val)
		{
		// Null and any name other than the five keys give -1.
		return val == null ? -1 : getOrDefault(val, -1);
		}
	}
