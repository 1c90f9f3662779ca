/*
 * Declares one scan method over a graphics context, drawing target and object root.
 */
package org.gardevia.luagml;

import java.awt.Graphics2D;

public interface Scanner
{
	public void scan(GMLgc gc, Graphics2D g, GMLobject root);
}
