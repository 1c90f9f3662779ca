package org.gardevia.luagml;

/** A text node: the string and its reference point, measured and anchored by GMLgc. */
public class GMLtext {
	private String text;
	private float x;
	private float y;

	GMLtext(String text, float x, float y) {
		this.text = text;
		this.x = x;
		this.y = y;
	}

	public String getText() {
		return text;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
