/*
 * Tokenises GML text held whole in memory: read skips blanks and comments, records where the token
 * starts and picks its kind from the first character. peek reads one token ahead and next hands
 * that token out before reading again, which lets the parser tell a key followed by '=' from a
 * bare value. Strings, numbers and Lua function bodies each have their own scanner, all moving
 * through advance so line and column stay right for error messages.
 */
package org.gardevia.luagml.parser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.batik.parser.ParseException;
import org.gardevia.luagml.GMLargs;

/**
 * Splits GML text into tokens: names, numbers, strings, braces, '=', separators and the bodies
 * of Lua chunks written as function() ... end. Comments start with "--".
 */
public class GMLlexer {
	public static final int EOF      = 0;
	public static final int NAME     = 1;
	public static final int INT      = 2;
	public static final int FLOAT    = 3;
	public static final int STRING   = 4;
	public static final int LBRACE   = 5;
	public static final int RBRACE   = 6;
	public static final int ASSIGN   = 7;
	public static final int SEP      = 8;
	public static final int FUNCTION = 9;

	private String text;
	private int pos = 0;
	private int line = 1;
	private int column = 1;
	private GMLargs args = null;

	/** The current token: its type, text and where it starts. */
	public int type;
	public String value;
	public int tokenLine;
	public int tokenColumn;

	/** One token of lookahead, taken by peek(). */
	private boolean peeked = false;
	private int peekType;
	private String peekValue;
	private int peekLine;
	private int peekColumn;

	/** Reads the whole stream; a null charset means the platform's one. */
	public GMLlexer(InputStream in, String charset) throws IOException {
		byte[] data;
		try (in) {
			data = in.readAllBytes();
		}
		text = (charset == null) ? new String(data) : new String(data, charset);
	}

	public GMLlexer(String s) {
		text = s;
	}

	/** Names given here stand for their values where they are written as bare values. */
	public void setArgs(GMLargs args) {
		this.args = args;
	}

	public String arg(String name) {
		// A bare name is replaced only when args holds it; otherwise the name itself is the value.
		if (args != null && args.containsKey(name)) return args.get(name);
		return name;
	}

	public ParseException error(String message) {
		return new ParseException(message, tokenLine, tokenColumn);
	}

	public int peek() throws ParseException {
		if (!peeked) {
			// The current token is saved, the next one is read into the lookahead fields, and the
			// current one is put back, so type and value still describe the token the caller is
			// on.
			int t = type; String v = value; int l = tokenLine; int c = tokenColumn;
			read();
			peekType = type; peekValue = value; peekLine = tokenLine; peekColumn = tokenColumn;
			type = t; value = v; tokenLine = l; tokenColumn = c;
			peeked = true;
		}
		return peekType;
	}

	public int next() throws ParseException {
		if (peeked) {
			peeked = false;
			type = peekType; value = peekValue; tokenLine = peekLine; tokenColumn = peekColumn;
			return type;
		}
		return read();
	}

	private char at(int i) {
		// Past the end this gives 0, which none of the character tests accept, so lookahead near
		// the end needs no bounds checks.
		return i < text.length() ? text.charAt(i) : 0;
	}

	private char advance() {
		char c = text.charAt(pos++);
		if (c == '\n') {
			line++;
			column = 1;
		} else column++;
		return c;
	}

	private boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	private boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	/** Skips white space and comments. */
	private void skip() {
		while (pos < text.length()) {
			char c = at(pos);
			if (Character.isWhitespace(c)) advance();
			else if (c == '-' && at(pos + 1) == '-') {
				advance(); advance();
				// A '--' followed by a long bracket starts a block comment running to the matching
				// close; otherwise the comment ends at the line end.
				if (longBracket() < 0)
					while (pos < text.length() && at(pos) != '\n') advance();
				else
					longString(false);
			} else return;
		}
	}

	/** The level of a long bracket [[ or [=[ at pos, -1 when there is none. */
	private int longBracket() {
		if (at(pos) != '[') return -1;
		int i = pos + 1;
		while (at(i) == '=') i++;
		// The level counts the '=' signs between the brackets: '[[' is 0, '[==[' is 2, and '[=x'
		// is no bracket.
		return at(i) == '[' ? i - pos - 1 : -1;
	}

	/** Reads a long string or comment from its opening bracket and gives its text. */
	private String longString(boolean keep) {
		int level = longBracket();
		for (int i = 0; i < level + 2; i++) advance();
		// One line break straight after the opening bracket is not part of the text.
		if (at(pos) == '\r') advance();
		if (at(pos) == '\n') advance();
		StringBuilder sb = new StringBuilder();
		String close = "]" + "=".repeat(level) + "]";
		while (!text.startsWith(close, pos)) {
			if (pos >= text.length()) throw error("unfinished long string");
			char c = advance();
			if (keep) sb.append(c);
		}
		for (int i = 0; i < close.length(); i++) advance();
		return sb.toString();
	}

	private int token(int t, String v) {
		type = t;
		value = v;
		return t;
	}

	private int read() throws ParseException {
		skip();
		tokenLine = line;
		tokenColumn = column;
		if (pos >= text.length()) return token(EOF, "<eof>");
		char c = at(pos);
		switch (c) {
		case '{': advance(); return token(LBRACE, "{");
		case '}': advance(); return token(RBRACE, "}");
		case '=': advance(); return token(ASSIGN, "=");
		case ',': case ';': advance(); return token(SEP, String.valueOf(c));
		case '"': case '\'': return token(STRING, quoted());
		default:
		}
		if (longBracket() >= 0) return token(STRING, longString(true));
		// A number starts with a digit, with '.' or '-' before a digit, or with '-.' before a
		// digit, so '-5', '.5' and '-.5' are numbers but a lone '-' is an error.
		if (Character.isDigit(c) || (c == '.' || c == '-') && Character.isDigit(at(pos + 1))
			|| c == '-' && at(pos + 1) == '.' && Character.isDigit(at(pos + 2)))
			return number();
		if (isNameStart(c)) {
			int start = pos;
			advance();
			while (isNamePart(at(pos)) || at(pos) == '-' && isNamePart(at(pos + 1))) advance();
			String name = text.substring(start, pos);
			if (name.equals("function")) return token(FUNCTION, function());
			return token(NAME, name);
		}
		throw error("unexpected character '" + c + "'");
	}

	private int number() {
		int start = pos;
		boolean real = false;
		if (at(pos) == '-') advance();
		while (Character.isDigit(at(pos))) advance();
		if (at(pos) == '.') {
			real = true;
			advance();
			while (Character.isDigit(at(pos))) advance();
		}
		// The exponent is taken only when a digit, or a sign and a digit, follows the 'e', so '2e'
		// stays the integer 2 followed by the name 'e'.
		if ((at(pos) == 'e' || at(pos) == 'E') && (Character.isDigit(at(pos + 1))
			|| (at(pos + 1) == '-' || at(pos + 1) == '+') && Character.isDigit(at(pos + 2)))) {
			real = true;
			advance(); advance();
			while (Character.isDigit(at(pos))) advance();
		}
		String s = text.substring(start, pos);
		if (!real) {
			try {
				// A whole number that does not fit in an int, such as 3000000000, falls through
				// and becomes a FLOAT.
				Integer.parseInt(s);
				return token(INT, s);
			} catch (NumberFormatException e) {
			}
		}
		return token(FLOAT, s);
	}

	private String quoted() {
		char quote = advance();
		StringBuilder sb = new StringBuilder();
		for (;;) {
			if (pos >= text.length()) throw error("unfinished string");
			char c = advance();
			if (c == quote) return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= text.length()) throw error("unfinished string");
			c = advance();
			switch (c) {
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'r': sb.append('\r'); break;
			case 'a': sb.append('\007'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'v': sb.append('\013'); break;
			default:
				if (Character.isDigit(c)) {
					int code = c - '0';
					// A backslash followed by up to three decimal digits gives that character
					// code, so '\65' becomes 'A'.
					for (int i = 0; i < 2 && Character.isDigit(at(pos)); i++) code = code * 10 + advance() - '0';
					sb.append((char)code);
				} else sb.append(c);
			}
		}
	}

	/**
	 * Gives the text between "()" and the "end" that closes the function, counting the
	 * function, if and do blocks inside and skipping Lua strings and comments.
	 */
	private String function() {
		while (pos < text.length() && at(pos) != ')') advance();
		if (pos >= text.length()) throw error("unfinished function");
		advance();
		int start = pos;
		int depth = 1;
		while (pos < text.length()) {
			char c = at(pos);
			// Comments, strings and long brackets are skipped whole, so words inside them, such as
			// an 'end' in a string, are not counted.
			if (c == '-' && at(pos + 1) == '-') skip();
			else if (c == '"' || c == '\'') quoted();
			else if (longBracket() >= 0) longString(false);
			else if (isNamePart(c)) {
				int word = pos;
				while (isNamePart(at(pos))) advance();
				String w = text.substring(word, pos);
				// Each function, if or do opens a block closed by an end; the end that takes depth
				// to zero is the function's own, and the body stops just before it.
				if (w.equals("function") || w.equals("if") || w.equals("do")) depth++;
				else if (w.equals("end") && --depth == 0) return text.substring(start, word);
			} else advance();
		}
		throw error("unfinished function");
	}
}
