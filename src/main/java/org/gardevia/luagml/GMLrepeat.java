package org.gardevia.luagml;

import java.awt.Graphics2D;

/** Класс, реализующий цикл: содержимое узла обрабатывается count раз тем же сканером.
 */
public class GMLrepeat {

	private int index = 0;

	GMLrepeat(GMLgc lgc, Graphics2D g2d, GMLobject node, Scanner parser) {
		String name = GMLview.strValue(node, "name", null);
		// A named loop is registered with Lua so the body can read the pass through getIndex.
		if (name != null && GMLview.Lua != null) GMLview.Lua.register(name, this);

		int count = GMLview.intValue(node, "count", 0);
		for (index = 0; index < count; index++) {
			parser.scan(lgc, g2d, node);
		}
	}

	public int getIndex() {
		return index;
	}
}
