/*
 * Swing action that hides the browser frame it was given; the browser binds it to the Escape key.
 */
package org.gardevia.luagml;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class BrowserAction extends AbstractAction
	{
	GMLbrowser	Browser;

	BrowserAction(GMLbrowser browser)
		{
		Browser = browser;
		}

	public void actionPerformed(ActionEvent action)
		{
		GMLview.debug("BrowserAction:actionPerformed");
		Browser.setVisible(false);
		}
	}
