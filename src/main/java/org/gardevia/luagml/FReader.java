/*
 * Reads text lines forward or backward from a byte position in a file, through a fixed-size window
 * buffer. getch serves single bytes from the window and calls load to move it when the position
 * falls outside. gets builds one line, drops carriage returns and escape sequences, and stores in
 * begin where to continue, which tell returns.
 */
package org.gardevia.luagml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.EmptyStackException;
import java.util.Stack;

class FReader extends RandomAccessFile
	{
	Stack<Byte>	stack = null;
	long	begin = 0;
	int		count = 0;
	long	offset = 0;
	byte	[] buffer = null;
	// GMLview.Charset, or the platform's charset when it is not given
	String	charset = GMLview.Charset != null ? GMLview.Charset : java.nio.charset.Charset.defaultCharset().name();

	FReader(File file, int size) throws FileNotFoundException
		{
		super(file, "r");
		stack = new Stack<Byte>();
		buffer = new byte[size];
		}

	public long length()
		{
		try
			{
			return super.length();
			}
		catch (IOException e)
			{
			return -1;
			}
		}

	public long tell()
		{
		return begin;
		}

	/**
	 * Moves the window so that pos lies in it. Example with a 4096-byte buffer and a 10000-byte
	 * file: forward at 9000, 1000 bytes remain, so offset becomes 5904 and count 4096. Forward in
	 * the middle of the file starts the window at pos.
	 */
	private void load(long pos, boolean frd) throws IOException
		{
		if (pos >= length() || (frd && length() - pos <= buffer.length))
			{
			if (buffer.length >= length())
				{
				offset = 0;
				count = (int) length();
				}
			else
				{
				offset = length() - buffer.length;
				count = buffer.length;
				}
			}
		else if (!frd && pos < buffer.length)
			{
			offset = 0;
			if (buffer.length >= length())
				count = (int) length();
			else
				count = buffer.length;
			}
		else
			{
			offset = pos;
			count = buffer.length;
			}
		seek(offset);
		readFully(buffer, 0, count);
		}

	private byte getch(long pos) throws IOException
		{
		// Out-of-range positions give 0, which gets treats as the end of text; a zero byte inside
		// the file ends a line the same way.
		if (pos < 0 || pos >= length())
			return 0;
		if (pos >= offset + count)
			load(pos, true);
		else if (pos < offset)
			load(pos, false);
		return buffer[(int) (pos - offset)];
		}

	public String gets(long pos, boolean frd) throws IOException
		{
		// The line's bytes are decoded together, so a character of several bytes stays whole.
		ByteArrayOutputStream	out = new ByteArrayOutputStream();

		if (frd)
			{
			byte	c;
			for (c = getch(pos); c != 0 && c != '\n'; c = getch(++pos))
				{
				// An ESC byte is dropped with the byte after it, and with one more byte when that
				// byte is 0x21.
				if (c == 0x1B)
					{
					if (getch(++pos) == 0x21)
						getch(++pos);
					}
				else if (c != '\r')
					{
					out.write(c);
					}
				}
			// begin becomes -1 once the end of the file is reached, or when nothing follows the
			// newline.
			if (c == 0 || getch(pos + 1) == 0)
				begin = -1;
			else
				begin = pos + 1;
			}
		else
			{
			// A position of -1 means start from the end of the file.
			if (pos == -1)
				pos = length();
			// The newline just before pos ends the previous line, so it is stepped over first.
			if (getch(--pos) == '\n')
				--pos;
			byte	c;
			// Bytes are collected in reverse, and popping the stack restores their order.
			for (c = getch(pos); c != 0 && c != '\n'; c = getch(--pos))
				stack.push(c);
			try
				{
				for (;;)
					{
					c = stack.pop();
					if (c == 0x1B)
						{
						if (stack.pop() == 0x21)
							stack.pop();
						}
					else if (c != '\r')
						{
						out.write(c);
						}
					}
				}
			catch (EmptyStackException e)
				{
				// The stack runs empty at the start of the line, and begin is set to that start,
				// or to 0 at the top of the file.
				begin = pos + 1;
				}
			}
		// A newline is always appended, even to a last line that has none in the file.
		return out.toString(charset) + '\n';
		}
	}
