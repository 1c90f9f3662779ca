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
		// Null gives -1; any other name must be one of the five keys.
		return val == null ? -1 : super.get(val);
		}
	}
