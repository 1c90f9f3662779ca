/*
 * Table of named string arguments that adds nothing to Hashtable.
 */
package org.gardevia.luagml;

import java.util.Hashtable;

@SuppressWarnings("serial")
public class GMLargs extends Hashtable<String, String>
	{
	}
