/*
 * Shows a message dialog described by a GML table; the constructor does all the work and keeps no
 * state. "type" selects the icon style and "window" chooses between a top-level dialog and one
 * shown inside the given container.
 */
package org.gardevia.luagml;

import java.awt.Container;
import java.awt.Graphics2D;

import javax.swing.JOptionPane;

public class GMLmessage{

	GMLmessage(Graphics2D g2, GMLobject tbl, Container frame) {
		   String title=GMLview.strValue(tbl,"title",null);
		   String str = GMLview.strValue(tbl,"str",null);
		   // Defaults are a plain message in an internal dialog; title and text may be null.
		   String type = GMLview.strValue(tbl,"type","plain");
		   boolean wnd = GMLview.boolValue(tbl,"window",false);
		   GMLview.debug("GMLmessage: title="+title+", frame="+frame);
           // Any type other than plain, warning, error, info or question shows no dialog at all.
           if (wnd) {
        	  if (type.equals("plain")) {
			     JOptionPane.showMessageDialog(frame,str,title,
					JOptionPane.PLAIN_MESSAGE);
        	  } else if (type.equals("warning")) {
			     JOptionPane.showMessageDialog(frame,str,title,
					 JOptionPane.WARNING_MESSAGE);
        	  } else if (type.equals("error")) {
			     JOptionPane.showMessageDialog(frame,str,title,
					 JOptionPane.ERROR_MESSAGE);
        	  } else if (type.equals("info")) {
			     JOptionPane.showMessageDialog(frame,str,title,
					 JOptionPane.INFORMATION_MESSAGE);
        	  } else if (type.equals("question")) {
			     JOptionPane.showMessageDialog(frame,str,title,
					 JOptionPane.QUESTION_MESSAGE);
        	  }
           } else {
         	  // The internal form shows the message as an internal frame within the container
         	  // rather than as a separate window.
         	  if (type.equals("plain")) {
        		 JOptionPane.showInternalMessageDialog(frame,str,title,
					JOptionPane.PLAIN_MESSAGE);
          	  } else if (type.equals("warning")) {
        		 JOptionPane.showInternalMessageDialog(frame,str,title,
					 JOptionPane.WARNING_MESSAGE);
          	  } else if (type.equals("error")) {
        		 JOptionPane.showInternalMessageDialog(frame,str,title,
					 JOptionPane.ERROR_MESSAGE);
          	  } else if (type.equals("info")) {
        		 JOptionPane.showInternalMessageDialog(frame,str,title,
					 JOptionPane.INFORMATION_MESSAGE);
          	  } else if (type.equals("question")) {
        		 JOptionPane.showInternalMessageDialog(frame,str,title,
					 JOptionPane.QUESTION_MESSAGE);
           	  }
           }
	}

}
