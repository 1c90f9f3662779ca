package org.gardevia.luagml;

import java.beans.PropertyVetoException;
import java.util.EmptyStackException;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Keeps GMLview.Frames as a stack with the selected frame on top.
 */
class MyInternalFrameAdapter extends InternalFrameAdapter
{
	GMLframe frame;

	MyInternalFrameAdapter(GMLframe f)
	{
		frame = f;
	}

	/**
	 * when frame opened
	 */
	@Override
	public void internalFrameOpened(InternalFrameEvent e)
	{
		// debug
		GMLview.debug("internalFrameOpened: frame=<" + frame.getName() + ">");

		// deselect previous
		try
		{
			// An empty stack means this is the first frame, so nothing is deselected. Vetoes are
			// ignored.
			GMLframe f = GMLview.Frames.peek();

			try
			{
				f.setSelected(false);
			}
			catch (PropertyVetoException e2)
			{}
		}
		catch (EmptyStackException e1)
		{
		}

		// put in the stack
		GMLview.Frames.push(frame);

		// select current
		try
		{
			frame.setSelected(true);
		}
		catch (PropertyVetoException e2)
		{}
	}

	/**
	 * when frame closing
	 */
	@Override
	public void internalFrameClosing(InternalFrameEvent e)
	{
		// debug
		GMLview.debug("internalFrameClosing: frame=<" + frame.getName() + ">");

		// close handles
		frame.close();
	}

	/**
	 * when frame closed or iconified
	 */
	private void remove()
	{
		// The frame is removed from any position in the stack. An iconified frame leaves the stack
		// and returns only when activated again.
		if (!GMLview.Frames.remove(frame))
			GMLview.debug("MyInternalFrameAdapter.remove: Can't find frame <" + frame.getName() + "> in the stack");

		// try to select the opened window
		try
		{
			// The new top is selected. If it is modal and not held by the glass pane, its modal
			// mode is restored.
			GMLframe pframe = GMLview.Frames.peek();

			try
			{
				pframe.setSelected(true);

				// return frame to modal mode if it is modal but not held by the glass pane
				if (pframe.getModal() && (GMLview.Glass.getFrame() != pframe))
				{
					pframe.setModal(true);

					// show frame
					pframe.setVisible(true);
				}
			}
			catch (PropertyVetoException e2)
			{}
		}
		catch (EmptyStackException e1)
		{
		}
	}

	/**
	 * internalFrameClosed
	 */
	@Override
	public void internalFrameClosed(InternalFrameEvent e)
	{
		// debug
		GMLview.debug("internalFrameClosed: frame=<" + frame.getName() + ">");

		remove();
	}

	/**
	 * internalFrameIconified
	 */
	@Override
	public void internalFrameIconified(InternalFrameEvent e)
	{
		// debug
		GMLview.debug("internalFrameIconified: frame=<" + frame.getName() + ">");

		remove();
	}

	/**
	 * internalFrameDeiconified
	 */
	@Override
	public void internalFrameDeiconified(InternalFrameEvent e)
	{
		// debug
		GMLview.debug("internalFrameDeiconified: frame=<" + frame.getName() + ">");
	}

	/**
	 * internalFrameActivated
	 */
	@Override
	public void internalFrameActivated(InternalFrameEvent e)
	{
		// debug
		GMLview.debug("internalFrameActivated: [" + frame.isSelected() + "], frame=<" + frame.getName() + ">");

		// move frame to the top of the frame stack
		GMLview.Frames.remove(frame);
		// Removing first keeps the frame in the stack only once, on top.
		GMLview.Frames.push(frame);
	}

	/**
	 *	internalFrameDeactivated
	 */
	@Override
	public void internalFrameDeactivated(InternalFrameEvent e)
	{
		// debug
		GMLview.debug("internalFrameDeactivated: [" + frame.isSelected() + "], frame=<" + frame.getName() + ">");
	}
}
