/*
 * Builds the top-level Swing menubar from a GML table. scan walks the child entries and accepts
 * only menus, includes, repeats and conditionals. Each menu receives this bar so that its items
 * can pass it to GMLutil.load when they are activated.
 */
package org.gardevia.luagml;

import java.awt.Graphics2D;

import javax.swing.JMenuBar;

public class GMLmenubar extends JMenuBar implements Scanner {

	GMLmenubar(GMLgc gc, Graphics2D g2, GMLobject tbl) {
		super();
		GMLview.strValue(tbl,"start",null);
        scan(gc,g2,tbl);
        setBorderPainted(true);
	}

	public void scan(GMLgc gc, Graphics2D g2, GMLobject v) {
	   GMLobject node;
	   if (v == null) return;
	   node = (GMLobject)v.value_;
	   while (node != null) {
		  if (node.type_ == 3) { /* hash entry */
		     GMLview.debug("GMLmenubar.scan: "+node.key_);
			 // Other keys are skipped, so items or event actions placed directly on the bar have
			 // no effect.
			 switch(GMLview.Keys.value(node.key_)) {
	    	 case GMLkeys.INCLUDE:
	     		  include(gc,g2,node);
	     		  break; 
	    	 case GMLkeys.MENU:
	     		  menu(gc,g2,node);
	     		  break; 
	    	 case GMLkeys.REPEAT:
	     		  repeat(gc,g2,node);
	     		  break;
	    	 case GMLkeys.IF:
	     		  ifthen(gc,g2,node);
	     		  break;
	    	 } 
	      }
	      node = node.next_;
       }
	}
	
    private void menu(GMLgc gc, Graphics2D g2, GMLobject tbl) {
	   String text = GMLview.strValue(tbl,"str",null);
	   // Passing this gives every nested menu and item a reference to the bar.
	   add(new GMLmenu(gc,g2,tbl,text,this));
    }

    private void include(GMLgc gc, Graphics2D g2, GMLobject tbl) {
 	   new GMLinclude(gc,g2,tbl,this);
    }

    private void repeat(GMLgc gc, Graphics2D g2, GMLobject tbl) {
 	   new GMLrepeat(gc,g2,tbl,this);
    }

    private void ifthen(GMLgc gc, Graphics2D g2, GMLobject tbl) {
 	   new GMLif(gc,g2,tbl,this);
    }

	/* last of GMLmenubar */
}
