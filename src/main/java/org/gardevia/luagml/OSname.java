package org.gardevia.luagml;

import java.util.Hashtable;

// maps OS names to OS families
class OSname extends Hashtable<String, Integer>
{
	static final int LINUX = 0;
	static final int WINDOWS = 1;

	OSname()
	{
		// Capacity 4 with load factor 1.0 holds the four entries without rehashing.
		super(4, 1);

		put("Linux", LINUX);
		put("Windows 98", WINDOWS);
		put("Windows 2000", WINDOWS);
		put("Windows XP", WINDOWS);
	}

	// OS family or -1 if unknown
	public int value(String key)
	{
		// Names must match exactly; any other OS name gives -1.
		return containsKey(key) ? get(key) : -1;
	}
}
