/*
 * Maps the six command-line option names to fixed integer codes from 0 to 5.
 */
package org.gardevia.luagml;

import java.util.Hashtable;

@SuppressWarnings("serial")
class GMLarg extends Hashtable<String, Integer>
	{
	static final
	int	CHARSET = 0;
	static final
	int	WIDTH = 1;
	static final
	int	HEIGHT = 2;
	static final
	int	LUA = 3;
	static final
	int	DEBUG = 4;
	static final
	int	CODEBASE = 5;

	GMLarg()
		{
		super(6, 1);

		put("-charset", CHARSET);
		put("-width", WIDTH);
		put("-height", HEIGHT);
		put("-lua", LUA);
		put("-debug", DEBUG);
		put("-codebase", CODEBASE);
		}

	public int value(String key)
		{
		// An unknown option gives -1, which matches none of the codes.
		return containsKey(key) ? get(key) : -1;
		}
	}
