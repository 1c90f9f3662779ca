/*
 * Runs a document through the applet host and checks that it is drawn and that the Quit menu item
 * is disabled there.
 */
package org.gardevia.luagml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.SwingUtilities;

import org.junit.Test;

import appletviewer.AppletHost;

public class AppletTest {

	@Test
	public void theHostStartsTheApplet() throws Exception {
		// The Lua chunk returns GML only when running as an applet, so red at 25,25 shows that
		// path was taken.
		Doc.write("doc.gml", "gml = { function() if luagml:isApplet() then"
			+ " return 'rect = { x = 0, y = 0, w = 50, h = 50, fill = red }' end end }");
		AppletHost.main(new String[] { "codebase=" + Doc.base(), "url=doc.gml", "lua=on", "width=300", "height=200" });
		Doc.settle();
		assertEquals(0xff0000, Doc.rgb(25, 25));
		assertFalse(Doc.item("Quit").isEnabled());
		GMLpanel panel = GMLview.Panel;
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
		Doc.until(() -> panel.getParent() == null);
	}
}
