/*
 * One clickable menu entry built from a GML table. It parses a mnemonic from the label, keeps the
 * item's own action, and tells its parent menu when it is highlighted or activated.
 */
package org.gardevia.luagml;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

class GMLmenuitem extends JMenuItem implements ActionListener {
	
	private int index; 
	private GMLobject      Root = null;
	private GMLmenubar  Menubar = null;
	private GMLmenu        Menu = null;
	private EventAction Activated = null;

	GMLmenuitem(GMLgc gc, Graphics2D g2, GMLobject tbl, String text, 
			GMLmenubar menubar, GMLmenu menu) {
		super();
		Root = tbl;
		Menubar = menubar;
		Menu = menu;
		index = GMLview.intValue(tbl,"index",-1);
		// The char after the first '&' becomes the mnemonic: "Save &As" gives text "Save As" and
		// mnemonic 'A' at index 5. A trailing '&' is shown as it is.
		int k = text.indexOf('&');
    	if ((k >= 0)&&(k < (text.length()-1))) {
    	   String s = text.replace("&","");
    	   setText(s);
    	   setMnemonic(s.charAt(k));
    	} else {
    	   setText(text);
    	}
		setIcon(GMLview.iconValue(tbl,"icon",null));
		setEnabled(GMLview.boolValue(tbl,"enable",true));
		Activated = new EventAction(gc,g2,tbl,null,null,null);
		addActionListener(this);
	}
	
	/**
	 * Menu is dereferenced without a check, so an item needs a parent menu.
	 */
	public void menuSelectionChanged(boolean isIncluded) {
       GMLview.debug("GMLmenuitem.menuSelectionChanged: "+
    		   "text=<"+this.getText()+">, selected="+isIncluded);
       super.menuSelectionChanged(isIncluded);
       // The parent's selected action runs after this item is recorded as current, so it can read
       // it.
       if (isIncluded) {
    	  Menu.setSelectedItem(this);
          Menu.doSelected();
       } else {
    	  Menu.setSelectedItem(null);
       }
	}

	public void actionPerformed(ActionEvent evt) {
       // Order: mark as current, run the item's own action, load its table against the menubar,
       // run the parent's activated action, then clear the current item.
       Menu.setSelectedItem(this);
       Activated.actionPerformed(evt);
	   GMLutil.load(Root,Menubar);
	   Menu.doActivated();
       Menu.setSelectedItem(null);
	}
    
	public int getIndex() {
		return index;
	}
	
    /* last of GMLmenuitem */
}
