/*
 * Builds a Swing menu from a GML table and wires its events. scan walks the table's child entries
 * and, by key, adds items, submenus, includes, repeats and conditionals, or stores the selected
 * and activated actions. Menu items report back through setSelectedItem, doSelected and
 * doActivated, so those actions can see which item is current. The menubar reference is passed
 * down to every nested menu and item.
 */
package org.gardevia.luagml;

import java.awt.Graphics2D;

import javax.swing.JMenu;

class GMLmenu extends JMenu implements Scanner{
	
	private GMLmenubar menubar = null;
	private GMLmenuitem selectItem = null;
	private EventAction Selected = null;
	private EventAction Activated = null;
	
	GMLmenu(GMLgc gc, Graphics2D g2, GMLobject tbl, String text, GMLmenubar menu) {
		super(text);
		menubar = menu;
		// When named, the menu becomes a Lua global so scripts can reach it.
		String name = GMLview.strValue(tbl,"name",null);
		if (name != null && GMLview.Lua != null) {
		   GMLview.Lua.register(name,this);
		}
		setIcon(GMLview.iconValue(tbl,"icon",null));
		setEnabled(GMLview.boolValue(tbl,"enable",true));
        scan(gc,g2,tbl);
		if (g2 != null) {
           setFont(g2.getFont());
           setForeground(g2.getColor());
		}
	}
	
	public void scan(GMLgc gc, Graphics2D g2, GMLobject v) {
	   GMLobject node;
	   if (v == null) return;
	   // Children form a linked list that starts at value_ and continues through next_.
	   node = (GMLobject)v.value_;
	   while (node != null) {
		  // Only hash entries are dispatched; keys that match no case are ignored.
		  if (node.type_ == 3) { /* hash entry */
		     GMLview.debug("GMLmenu.scan: "+node.key_);
			 switch(GMLview.Keys.value(node.key_)) {
	    	 case GMLkeys.INCLUDE:
	     		  include(gc,g2,node);
	     		  break; 
	    	 case GMLkeys.ITEM:
	     		  item(gc,g2,node);
	     		  break; 
	    	 case GMLkeys.MENU:
	     		  menu(gc,g2,node);
	     		  break; 
	    	 case GMLkeys.SELECTED:
	     		  selected(gc,g2,node);
	     		  break; 
	    	 case GMLkeys.ACTIVATED:
	    		  activated(gc,g2,node);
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

    private void item(GMLgc gc, Graphics2D g2, GMLobject tbl) {
	   String text = GMLview.strValue(tbl,"str",null);
	   // An item with no "str" becomes a separator.
	   if (text == null) {
	      this.addSeparator();
	   } else {
	      add(new GMLmenuitem(gc,g2,tbl,text,this.menubar,this));
	   }
    }
	
    private void menu(GMLgc gc, Graphics2D g2, GMLobject tbl) {
	   String text = GMLview.strValue(tbl,"str",null);
	   // Submenus get the same menubar, not this menu.
	   add(new GMLmenu(gc,g2,tbl,text,this.menubar));
    }

    private void include(GMLgc gc, Graphics2D g2, GMLobject tbl) {
 	   new GMLinclude(gc,g2,tbl,this);
    }

    private void selected(GMLgc gc, Graphics2D g2, GMLobject tbl) {
 	   // A later selected entry replaces an earlier one; the same holds for activated.
 	   Selected = new EventAction(gc,g2,tbl,null,null,null);
    }

    private void activated(GMLgc gc, Graphics2D g2, GMLobject tbl) {
 	   Activated = new EventAction(gc,g2,tbl,null,null,null);
    }

    private void repeat(GMLgc gc, Graphics2D g2, GMLobject tbl) {
 	   new GMLrepeat(gc,g2,tbl,this);
    }

    private void ifthen(GMLgc gc, Graphics2D g2, GMLobject tbl) {
 	   new GMLif(gc,g2,tbl,this);
    }

    public void menuSelectionChanged(boolean isIncluded) {
       GMLview.debug("GMLmenu.menuSelectionChanged: "+
    		   "text=<"+this.getText()+">, selected="+isIncluded);
       super.menuSelectionChanged(isIncluded);
    }

    /**
     * Set by a menu item while it is highlighted or being activated, and null otherwise.
     */
    public void setSelectedItem(GMLmenuitem item) {
       selectItem = item;
    }
    
    public GMLmenuitem getSelectedItem() {
	   return selectItem;
    }
   
    public void doSelected() {
       if (Selected != null)
    	   Selected.actionPerformed(null);
    }

    public void doActivated() {
        if (Activated != null)
     	   Activated.actionPerformed(null);
     }
 
	/* last of GMLmenu */
}
