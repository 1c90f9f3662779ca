/*
 * Runs the script text of an object: GMLview.lua supplies a string, which is parsed as GML, and
 * its children are handed to the given scanner to become components.
 */
package org.gardevia.luagml;

import java.awt.Graphics2D;

import org.gardevia.luagml.parser.GMLlexer;
import org.apache.batik.parser.ParseException;

/** 
 * <code>GMLscript</code> - предоставляет доступ к lua-скриптам.
 */
public class GMLscript {
	GMLscript(GMLgc lgc,Graphics2D d,GMLobject lobject,Scanner scan) {
		String s=GMLview.lua(lobject);

		// Null or empty script output means there is nothing to build.
		if (s == null || s.length() == 0) {
			return;
		}
		GMLview.debug("GMLscript: str = <" + s + ">");
		GMLlexer lexer=new GMLlexer(s);
		try {
			lobject=new GMLobject(lexer,null);
		} catch (ParseException e) {
			// A parse error is reported with its line and column, and nothing is built.
			GMLview.warning("GMLscript: " + e.getMessage() + " at line " + e.getLineNumber() + ", at column " + e.getColumnNumber());
			return;
		}
		if (lobject == null) // нет таблицы в строке
			return;
		GMLview.debug(lobject.toString(0));
		scan.scan(lgc,d,lobject); // интерпретация в MUI-элементы
	}


}
