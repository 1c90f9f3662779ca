package org.gardevia.luagml;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// exits the application when the window is closing
class MyWindowAdapter extends WindowAdapter
{
	@Override
	public void windowClosing(WindowEvent e)
	{
		// Closing this window ends the whole JVM with status 0.
		System.exit(0);
	}
}
