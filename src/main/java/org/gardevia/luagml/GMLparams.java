package org.gardevia.luagml;

import java.util.Vector;

/**
 * Ordered name and value pairs of param children; a value may be null until it is filled.
 */
public class GMLparams
	{
	private
	Vector<String>	Names = new Vector<String>();
	private
	Vector<String>	Values = new Vector<String>();

	public void add(String name, String value)
		{
		Names.add(name);
		Values.add(value);
		}

	public int size()
		{
		return Names.size();
		}

	public boolean isEmpty()
		{
		return Names.isEmpty();
		}

	public String getName(int i)
		{
		return Names.get(i);
		}

	public String getValue(int i)
		{
		return Values.get(i);
		}

	public void setValue(int i, String value)
		{
		Values.set(i, value);
		}

	/**
	 * The request body "name=value&name=value"; a null value is empty.
	 */
	public String toString()
		{
		String str = "";
		for (int i = 0; i < size(); i++)
			{
			if (i > 0)
				str += "&";
			str += getName(i) + "=" + (getValue(i) == null ? "" : getValue(i));
			}
		return str;
		}
	}
