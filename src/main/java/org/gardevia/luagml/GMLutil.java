package org.gardevia.luagml;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class GMLutil
{
	// protected constructor
	protected GMLutil()
	{
	}

	// build transform mapping unit box to the bounding box, then apply atx
	public static AffineTransform toObjectBBox
	(
		AffineTransform atx,
		Rectangle2D bbox
	)
	{
		// Translate first and scale second, so a unit-box point (u, v) lands at (x + u*w, y +
		// v*h). For example, bbox (10, 20, 100, 50) sends (0.5, 0.5) to (60, 45). Because atx is
		// concatenated last, it acts on points first, in unit-box coordinates.
		AffineTransform t = new AffineTransform();

		if (bbox != null)
		{
			t.translate(bbox.getX(), bbox.getY());
			t.scale(bbox.getWidth(), bbox.getHeight());
		}

		if (atx != null)
			t.concatenate(atx);

		return t;
	}

	// return parent frame
	public static Container getRoom(Component c)
	{
		// The nearest GMLframe or GMLwindow ancestor wins, and c itself counts. The result is null
		// for a null c or when no such ancestor exists.
		while (c != null)
		{
			// check frame
			if (c instanceof GMLframe)
				return (Container)c;

			// check window
			if (c instanceof GMLwindow)
				return (Container)c;

			c = c.getParent();
		}

		return null;
	}

	// single name/value pair as a table
	private static Hashtable<String, String> getData
	(
		String name,
		String value
	)
	{
		 // A missing name or value yields null rather than an empty table.
		 if ((name == null) || (value == null))
		 	return null;

		// put data
		Hashtable<String, String> data = new Hashtable<String, String>(1);

		data.put(name, value);

		return data;
	}

	// collect data from input components of the container
	private static Hashtable<String, String> getData(Container parent)
	{
		// process all components
		int i;
		int j = parent.getComponentCount();

		Hashtable<String, String> data = new Hashtable<String, String>();

		for (i=0; i<j; ++i)
		{
			Component c = parent.getComponent(i);

			// GMLbox children are collected recursively. putAll lets a box's entries overwrite
			// earlier entries with the same name.
			if (c instanceof GMLfield)
				((GMLfield)c).getData(data);
			else if (c instanceof GMLcombo)
				((GMLcombo)c).getData(data);
			else if (c instanceof GMLcheck)
				((GMLcheck)c).getData(data);
			else if (c instanceof GMLradio)
				((GMLradio)c).getData(data);
			else if (c instanceof GMLbox)
				data.putAll(getData((GMLbox)c));
		}

		return data;
	}

	// fill parameters without value from the container components
	static public GMLparams getParams(Container parent, GMLparams params)
	{
		if (params == null)
			return null;

		// get data from the parent components
		Hashtable<String, String> data = getData(parent);

		// substitute nulls with data
		int i;
		int j = params.size();

		for (i=0; i<j; ++i)
		{
			// Only null values are filled, so explicit values win over component data. A name with
			// no matching component stays null.
			if (params.getValue(i) == null)
			{
				String value = data.get(params.getName(i));

				if (value != null)
					params.setValue(i, value);
			}
		}

		// debug
		for (i=0; i<j; ++i)
		{
			GMLview.debug
			(
				"GMLutil.getParams:" +
				" i=" + i +
				", name=" + params.getName(i) +
				", value=" + params.getValue(i)
			);
		}

		return params;
	}

	/**
	 * Collect parameters of the object, null if none.
	 */
	public static GMLparams getParams(GMLobject root)
	{
		GMLparams params = new GMLparams();

		for (GMLobject node = (GMLobject)root.value_; node != null; node = node.next_)
		{
			switch (GMLview.Keys.value(node.key_))
			{
				case GMLkeys.PARAM:
					{
						String name = GMLview.strValue(node, "name", null);
						// The value may stay null here so that it can be filled later from window
						// components. Entries without a name are dropped.
						String value = GMLview.strValue(node, "value", null);

						if (name != null)
							params.add(name, value);
					}
					break;

				default:
					break;
			}
		}

		// An object with no parameters gives null, not an empty set.
		return params.isEmpty() ? null : params;
	}

	/**
	 * Collect arguments of the object, null if none.
	 */
	public static GMLargs getArgs(GMLobject root)
	{
		GMLargs args = new GMLargs();

		for (GMLobject node = (GMLobject)root.value_; node != null; node = node.next_)
		{
			switch (GMLview.Keys.value(node.key_))
			{
				case GMLkeys.ARG:
					{
						String name = GMLview.strValue(node, "name", null);
						// A missing value becomes "", unlike getParams, which keeps null.
						String value = GMLview.strValue(node, "value", "");

						GMLview.debug("GMLinclude.getArgs: name=<" + name + ">, value=<" + value + ">");
						if (name != null)
							args.put(name, value);
					}
					break;

				default:
					break;
			}
		}

		return args.isEmpty() ? null : args;
	}

	/**
	 * Load a "src" page. It checks type of container where it placed and
	 * delegates loading to it.
	 */
	public static void load(GMLobject root, Component c)
	{
		// check if source is set
		String src = GMLview.strValue(root, "src", null);

		if (src == null)
			return;

		GMLview.debug("GMLutil.load: src=<" + src + ">");

		// get parameters and arguments
		GMLparams params = GMLutil.getParams(root);
		GMLargs args = GMLutil.getArgs(root);

		// get room for a new document
		Container room = getRoom(c);

		// Without a frame or window ancestor, the page goes to the main panel with null gc and
		// graphics.
		if (room instanceof GMLframe)
			((GMLframe)room).load(src, params, args);
		else if (room instanceof GMLwindow)
			((GMLwindow)room).load(src, params, args);
		else
			GMLview.Panel.load(null, null, src, params, args);
	}

	/**
	 * Load class. Class has name in the format
	 *
	 *	name				Application class
	 * 	path:name			Application class with path
	 */
	public static Class loader(String name)
		throws ClassNotFoundException
	{
		// A name like "a:b:c" throws. Trailing empty parts are dropped by split, so "path:" is
		// treated as a plain class name.
		String[] entries = name.split(":");

		switch (entries.length)
		{
			case 1:
				return Class.forName(name);

			case 2:
				// Passing false means the class is loaded from the path without being initialized.
				return Class.forName(entries[1], false, GMLview.loader.loader(entries[0]));

			default:
				throw new ClassNotFoundException(name);
		}
	}

	/**
	 * Create URL object from string
	 */
	public static URL url(String src)
	{
		URL url = null;

		try
		{
			// is url?
			url = new URL(src);

			boolean opaque;

			try
			{
				opaque = url.toURI().isOpaque();
			}
			catch (Exception e)
			{
				// A URL that cannot become a URI, such as one with a space, is taken as it is.
				opaque = false;
			}

			// opaque URL: take its path relative to the current path
			if (opaque)
			{
				GMLview.debug("GMLutil.url: src=<" + GMLview.getPath() + url.getPath() + ">");
				// For example, "file:page.gml" becomes the current path followed by "page.gml".
				url = new URL(GMLview.getPath() + url.getPath());
			}
		}
		catch (MalformedURLException e)
		{
			// src isn't a valid URL, probably it's a path
			try
			{
				// try src as a path
				url = new URL(GMLview.getPath() + src);
			}
			catch (MalformedURLException e2)
			{
				url = null;
			}
		}

		return url;
	}
}
