package org.gardevia.luagml;

import java.awt.Graphics2D;

/** Класс, реализующий условный блок. В зависимости от условия он обрабатывает
 * содержимое блока then либо else.
 */
public class GMLif {

	private boolean cond;

	/** Создаёт обработчик узла с указанием на первый дочерний узел для блока
	 * либо else либо then.
	 */
	GMLif(GMLgc lgc, Graphics2D g2d, GMLobject node, Scanner parser) {
		String name = GMLview.strValue(node, "name", null);
		// A named block is registered with Lua so scripts can read the condition through getValue.
		if (name != null && GMLview.Lua != null) GMLview.Lua.register(name, this);

		// With no cond attribute, the then branch is used.
		this.cond = GMLview.boolValue(node, "cond", true);

		GMLobject group = node.getGMLSubObject(cond ? "then" : "else", 3, false);
		// Only the chosen branch is scanned here.
		parser.scan(lgc, g2d, group);
	}

	public boolean getValue() {
		return cond;
	}
}
