/*
 * Input verifier that runs a GML event scan over a stored object, so that the scanned code can
 * stop focus from leaving the field by calling setVerify(false).
 */
package org.gardevia.luagml;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class FieldVerifier extends InputVerifier
	{
	EventAction	Verifier = null;
	boolean		Verify = true;

	public boolean verify(JComponent input)
		{
		if (Verifier == null)
			return true;
		Verifier.actionPerformed(null);
		boolean verify = Verify;
		// The flag resets to true after each check, so a false applies to one verify call only.
		Verify = true;
		GMLview.debug("FieldVerifier: <" + verify + ">");
		return verify;
		}

	public void setVerifier(GMLobject root)
		{
		Verifier = new EventAction(null, null, root, null, null, null);
		}

	public void setVerify(boolean verify)
		{
		Verify = verify;
		}
	}
