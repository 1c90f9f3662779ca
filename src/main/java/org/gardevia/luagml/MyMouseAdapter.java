package org.gardevia.luagml;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// shows the popup menu on the popup trigger
class MyMouseAdapter extends MouseAdapter
{
	@Override
	public void mousePressed(MouseEvent e)
	{
		GMLview.debug("mousePressed: button=" + e.getButton());
		// A click gives the panel the keyboard focus, so its keys fire.
		e.getComponent().requestFocusInWindow();

		// The trigger is checked on both press and release, since platforms differ on which event
		// carries it.
		if (e.isPopupTrigger())
		{
			GMLview.Menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		GMLview.debug("mouseReleased: button=" + e.getButton());

		if (e.isPopupTrigger())
		{
			GMLview.Menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
