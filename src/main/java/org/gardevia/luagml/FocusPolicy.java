/*
 * Focus traversal policy that follows the order in which components were added, wrapping from last
 * to first and back. The container argument is ignored by every method.
 */
package org.gardevia.luagml;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

class FocusPolicy extends FocusTraversalPolicy
	{
	/**
	 * While the list is empty, every lookup returns null.
	 */
	private Vector<Component>	Elements = new Vector<>();

	public void add(Component component)
		{
		Elements.add(component);
		}

	public void clear()
		{
		Elements.clear();
		}

	public Component getComponentAfter(Container cont, Component comp)
		{
		if (Elements.isEmpty())
			return null;
		// indexOf matches the first equal entry, and a component that was never added gets null,
		// so focus stays where it is.
		int index =  Elements.indexOf(comp);
		if (index == -1)
			return null;
		if (index + 1 < Elements.size())
			return Elements.get(index + 1);
		// After the last element, traversal wraps around to the first.
		return Elements.firstElement();
		}

	public Component getComponentBefore(Container cont, Component comp)
		{
		if (Elements.isEmpty())
			return null;
		int index =  Elements.indexOf(comp);
		if (index == -1)
			return null;
		if (index > 0)
			return Elements.get(index - 1);
		// Before the first element, traversal wraps around to the last.
		return Elements.lastElement();
		}

	public Component getDefaultComponent(Container cont)
		{
		if (Elements.isEmpty())
			return null;
		return Elements.firstElement();
		}

	public Component getLastComponent(Container cont)
		{
		if (Elements.isEmpty())
			return null;
		return Elements.lastElement();
		}

	public Component getFirstComponent(Container cont)
		{
		if (Elements.isEmpty())
			return null;
		return Elements.firstElement();
		}
	}
