package org.gardevia.luagml;

import org.apache.batik.parser.ParseException;
import org.gardevia.luagml.parser.GMLlexer;

/**
 * A GML entry: key_ ("" for an entry without a key), type_ (0 int, 1 double, 2 string, 3 table,
 * 6 Lua chunk), value_ and next_, the next sibling. A table's value_ is its first entry.
 */
public class GMLobject {
	public String key_ = "";
	public int type_ = 3;
	public Object value_ = null;
	public GMLobject next_ = null;

	/**
	 * Reads a list of entries: up to the end of the text for the root (parent null), up to the
	 * closing brace for a nested table.
	 */
	public GMLobject(GMLlexer lexer, GMLobject parent) throws ParseException {
		int line = lexer.tokenLine;
		int column = lexer.tokenColumn;
		GMLobject last = null;
		for (;;) {
			int t = lexer.next();
			if (t == GMLlexer.EOF) {
				if (parent != null) throw new ParseException("unclosed table", line, column);
				return;
			}
			if (t == GMLlexer.RBRACE) {
				if (parent == null) throw lexer.error("unexpected '}'");
				return;
			}
			if (t == GMLlexer.SEP) continue;
			String key = "";
			if (t == GMLlexer.NAME && lexer.peek() == GMLlexer.ASSIGN) {
				key = lexer.value;
				lexer.next();
				t = lexer.next();
			}
			GMLobject entry = entry(lexer, t, key);
			if (last == null) value_ = entry;
			else last.next_ = entry;
			last = entry;
		}
	}

	private GMLobject(String key, int type, Object value) {
		key_ = key;
		type_ = type;
		value_ = value;
	}

	private GMLobject entry(GMLlexer lexer, int t, String key) throws ParseException {
		switch (t) {
		case GMLlexer.INT: return new GMLobject(key, 0, Integer.valueOf(lexer.value));
		case GMLlexer.FLOAT: return new GMLobject(key, 1, Double.valueOf(lexer.value));
		case GMLlexer.STRING: return new GMLobject(key, 2, lexer.value);
		case GMLlexer.NAME: return new GMLobject(key, 2, lexer.arg(lexer.value));
		case GMLlexer.FUNCTION: return new GMLobject(key, 6, lexer.value);
		case GMLlexer.LBRACE:
			GMLobject table = new GMLobject(lexer, this);
			table.key_ = key;
			return table;
		default:
			throw lexer.error(key.length() > 0 ? "no value for <" + key + ">" : "unexpected '" + lexer.value + "'");
		}
	}

	private GMLobject first() {
		return (type_ == 3) ? (GMLobject)value_ : null;
	}

	/**
	 * The entry under key as type 0 (Integer), 1 (Double) or 2 (String); a Lua chunk as it is;
	 * null when there is none or its value can't be converted.
	 */
	public GMLobject getObject(String key, int type) {
		for (GMLobject o = first(); o != null; o = o.next_) {
			if (o.type_ == 3 || !key.equals(o.key_)) continue;
			if (o.type_ == 6 || o.type_ == type) return o;
			Object value = convert(o.value_, type);
			return (value == null) ? null : new GMLobject(key, type, value);
		}
		return null;
	}

	private static Object convert(Object value, int type) {
		if (type == 2) return String.valueOf(value);
		if (value instanceof Number) {
			return (type == 0) ? (Object)((Number)value).intValue() : (Object)((Number)value).doubleValue();
		}
		try {
			double d = Double.parseDouble(((String)value).trim());
			return (type == 0) ? (Object)(int)d : (Object)d;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The child table under key. */
	public GMLobject getGMLSubObject(String key, int type, boolean deep) {
		for (GMLobject o = first(); o != null; o = o.next_) {
			if (o.type_ == type && key.equals(o.key_)) return o;
		}
		return null;
	}

	/** The entry and its children as GML text, for the debug output. */
	public String toString(int indent) {
		String pad = " ".repeat(indent);
		String s = pad + (key_.length() > 0 ? key_ + " = " : "");
		switch (type_) {
		case 2: return s + "\"" + value_ + "\"\n";
		case 3:
			s += "{\n";
			for (GMLobject o = first(); o != null; o = o.next_) s += o.toString(indent + 2);
			return s + pad + "}\n";
		case 6: return s + "function()" + value_ + "end\n";
		default: return s + value_ + "\n";
		}
	}
}
