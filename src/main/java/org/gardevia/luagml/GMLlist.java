/*
 * Builds a single-selection Swing list from a GML object. Its rows are created by scanning the
 * object's children. "item" entries become GMLlistitem rows in the model, and "head" becomes a
 * column header. "key" and "selected" attach actions, while "include", "repeat" and "if" feed
 * their content back through this class's Scanner interface. Embedded Lua runs through GMLscript.
 * The constructor registers the list with Lua, configures it, adds its own selection listener,
 * runs init() to fill the model, and then sizes cells from the width of '0'. After that, the list
 * is added to Room, inside a scroll pane when "rows" is set. refresh() reruns init() to rebuild
 * the rows. A selection change is accepted only below "count", and it then fires the selected
 * action, either through a GMLtimer or directly.
 */
package org.gardevia.luagml;

import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GMLlist extends JList implements ListSelectionListener, FocusListener, Scanner {
    private GMLgc Gc = null;
    private Graphics2D Graphics = null;
    private GMLobject Root = null;
    private DefaultListModel listModel  = new DefaultListModel();
    /**
     * Set by a "head" entry and null otherwise. It supplies column widths and the scroll pane's
     * header.
     */
    private GMLlisthead listHead = null;
    /**
     * The last accepted selection index, or -1 when nothing has been accepted since the last
     * init().
     */
    private int Select = -1;
    /**
     * Read from "count" on every init(). valueChanged refuses any index at or above it.
     */
    private int Count  = -1;
    /**
     * Only one of these two is set by a given "selected" entry. If both end up set, valueChanged
     * uses the timer.
     */
    private EventAction listSelect = null;
    private GMLtimer timerSelect = null;
    private GMLpanel Panel = null;
    /**
     * The window or frame that is told about this list's focus. Room is the container the list, or
     * its scroll pane, is added to.
     */
    private Container Focus = null;
    private Container Room  = null;

    GMLlist(final GMLgc gc, final Graphics2D graphics, final GMLobject object,
            final GMLpanel panel, final Container room, final Container focus) {
        final String name = GMLview.strValue(object, "name", null);
        if (name != null && GMLview.Lua != null)
            GMLview.Lua.register(name, this);
        final int len  = GMLview.intValue(object, "len", 0);
        final int rows = GMLview.intValue(object, "rows", 0);

        Gc = gc;
        Graphics = graphics;
        Panel = panel;
        Root = object;
        Room = room;
        this.setName(name);
        this.setFocus(focus);
        this.setFont(graphics.getFont());
        this.setForeground(graphics.getColor());
        this.setBackground(room.getBackground());
        this.setModel(listModel);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (rows > 0)
            this.setVisibleRowCount(rows);
        this.setBorder(GMLview.borderValue(object, "border", null));
        // Added before init, so that the selection action fires for the initial selection.
        this.addListSelectionListener(this);
        init();
        // Cells are sized from the bounds of "0". For example, with "0" 7 px wide and 14 px tall
        // and len 10, cells are 15 px high and 71 px wide.
        final FontRenderContext frc = graphics.getFontRenderContext();
        final Rectangle2D b = this.getFont().getStringBounds("0", frc);
        this.setFixedCellHeight((int)b.getHeight() + 1);
        if (len > 0)
            this.setFixedCellWidth((int)b.getWidth() * len + 1);
        else
            this.setFixedCellWidth(getCellWidth());
        // The header is shown only inside the scroll pane, so a head has no visible effect when
        // rows is 0.
        if (rows > 0) {
            final JScrollPane scrollPane = new JScrollPane(this);
            scrollPane.setColumnHeaderView(listHead);
            Room.add(scrollPane);
        } else {
            Room.add(this);
        }
        this.setCellRenderer(new CellRenderer());
    }

    /**
     * Returns the width of column col from the head. It returns 0 when there is no head or col is
     * out of range. GMLlistitem uses it for fields that have neither w nor len.
     */
    public int getHeadWidth(final int col) {
        if (listHead == null)
            return 0;
        final GMLlistfield f = listHead.get(col);
        if (f == null)
            return 0;
        return f.w;
    }

    /**
     * With a head, the width is the sum of its column widths. Otherwise it is the smallest item
     * width; if the model is empty, the result stays Integer.MAX_VALUE.
     */
    private int getCellWidth() {
        if (listHead != null)
            return listHead.getHeadWidth();
        int w = Integer.MAX_VALUE;
        for (int i = 0; i < listModel.size(); i++) {
            final GMLlistitem item = (GMLlistitem)listModel.get(i);
            if (w > item.w)
                w = item.w;
        }
        GMLview.debug("GMLlist.getCellWidth: w="+w);
        return w;
    }

    public Container getFocus() { return Focus; }
    /**
     * Besides storing the container, this tells a GMLwindow or GMLframe that this list is its
     * focus target. Other container types are only stored.
     */
    private void setFocus(final Container focus) {
        this.addFocusListener(this);
        Focus = focus;
        if (focus instanceof GMLwindow) {
            ((GMLwindow)focus).setFocus(this);
        } else
        if (focus instanceof GMLframe) {
            ((GMLframe)focus).setFocus(this);
        }
    }

    /**
     * Re-reads "select" and "count", clears the model and rescans the object. It then applies
     * "select", which goes through valueChanged and its count check, because the listener is
     * already attached.
     */
    public void init() {
        GMLview.debug("GMLlist:init");
        final int select = GMLview.intValue(Root, "select", -1);
        Count = GMLview.intValue(Root, "count",  -1);
        // Reset so that valueChanged does not see the index as unchanged, and the selection
        // action fires for the initial selection and for the first one after a refresh.
        Select = -1;
        listModel.clear();
        scan(Gc, Graphics, Root);
        if (select >= 0) {
            this.setSelectedIndex(select);
            this.ensureIndexIsVisible(select);
        }
    }

    public void scan(final GMLgc gc, final Graphics2D graphics, final GMLobject object) {
        if (object == null)
            return;
        // Children form a linked list through value_ and next_.
        for (GMLobject val = (GMLobject)object.value_; val != null; val = val.next_) {
            do_scan(gc, graphics, val);
        }
    }

    public void do_scan(final GMLgc gc, final Graphics2D graphics, final GMLobject object) {
        // 3: table value, 6: function value
        if (object.type_ != 3) {
            // Other non-table values are ignored.
            if (object.key_.length() == 0 && object.type_ == 6)
                lua(gc, graphics, object); // Lua embedded script code.
            return;
        }

        GMLview.debug("GMLlist.do_scan: " + object.key_);
        // Unknown keys give -1, which matches no case, so they are skipped.
        switch (GMLview.Keys.value(object.key_)) {
        case GMLkeys.INCLUDE:
            include(gc, graphics, object);
            break;
        case GMLkeys.ITEM:
            item(graphics, object);
            break;
        case GMLkeys.KEY:
            this.key(gc, graphics, object);
            break;
        case GMLkeys.SELECTED:
            this.selected(gc, graphics, object);
            break;
        case GMLkeys.HEAD:
            this.head(graphics, object);
            break;
        case GMLkeys.REPEAT:
            this.repeat(gc, graphics, object);
            break;
        case GMLkeys.IF:
            this.ifthen(gc, graphics, object);
            break;
        case GMLkeys.EVENT:
            this.event(gc, graphics, object);
            break;
        }
    }

    private void lua(final GMLgc gc, final Graphics2D graphics, final GMLobject object) {
        new GMLscript(gc, graphics, object, this);
    }

    /**
     * The name uses KeyStroke.getKeyStroke syntax, for example "control S". It also serves as the
     * action-map key, so a second key entry with the same name replaces the first.
     */
    private void key(final GMLgc gc, final Graphics2D graphics, final GMLobject object) {
        final String keyName = GMLview.strValue(object, "name", null);
        final KeyStroke key = KeyStroke.getKeyStroke(keyName);
        if (key == null) {
            GMLview.warning("Unknown key format <" + keyName + ">");
            return;
        }
        final EventAction action =
            new EventAction(gc, graphics, object, Panel, Room, Focus);
        this.getInputMap().put(key, keyName);
        this.getActionMap().put(keyName, action);
    }

    private void event(final GMLgc gc, final Graphics2D graphics, final GMLobject object) {
        new GMLevent(gc, graphics, object, Panel, this);
    }

    private void item(final Graphics2D graphics, final GMLobject object) {
        listModel.addElement(new GMLlistitem(graphics, object, this, this.getFont()));
    }

    private void include(final GMLgc gc, final Graphics2D graphics, final GMLobject object) {
        new GMLinclude(gc, graphics, object, this);
    }

    /**
     * When "fast" is true (the default), the action is wrapped in a GMLtimer that valueChanged
     * starts on each accepted selection. Otherwise the action runs directly.
     */
    private void selected(final GMLgc gc, final Graphics2D graphics, final GMLobject object) {
        final boolean fast = GMLview.boolValue(object, "fast", true);
        if (fast)
            timerSelect = new GMLtimer(
                new EventAction(gc, graphics, object, Panel, Room, Focus), 600L);
        else
            listSelect =
            new EventAction(gc, graphics, object, Panel, Room, Focus);
    }

    private void head(final Graphics2D graphics, final GMLobject object) {
        // Header cells use a bold version of the list font.
        listHead = new GMLlisthead(graphics, object, this, this.getFont().deriveFont(Font.BOLD));
    }

    private void repeat(final GMLgc gc, final Graphics2D graphics, final GMLobject object) {
        new GMLrepeat(gc, graphics, object, this);
    }

    private void ifthen(final GMLgc gc, final Graphics2D graphics, final GMLobject object) {
        new GMLif(gc, graphics, object, this);
    }

    /**
     * Rebuilds all rows from the GML object. Cell sizes set in the constructor are kept.
     */
    public void refresh() {
        init();
    }

    /* ListSelectionListener methods */
    public void valueChanged(final ListSelectionEvent e) {
        // Comparing with Select drops repeated notifications for an index that was already
        // accepted.
        final int index = this.getSelectedIndex();
        if (index < 0 || Select == index)
            return;

        // An out-of-range choice is undone by restoring Select, or by clearing the selection. The
        // event that this triggers returns early, because the index then equals Select or is -1.
        if (index >= Count) {   // Bad config?
            if (Select < 0)
                this.clearSelection();
            else
                this.setSelectedIndex(Select);
            return;
        }
        Select = index;
        GMLview.debug("GMLlist:valueChanged: index="+index);
        if (timerSelect != null)
            timerSelect.start();
        else
        if (listSelect != null)
            listSelect.actionPerformed(null);
    }

    /* FocusListener Methods */
    public void focusGained(final FocusEvent e) {
        displayMessage("GMLlist:focusGained", e);
        if (Focus instanceof GMLframe)
            ((GMLframe)Focus).setCurrent(this);
    }

    /**
     * A temporary loss, such as a popup taking focus, takes the focus back. A permanent loss with
     * no opposite component, meaning focus left this Java application, clears the frame's current
     * component.
     */
    public void focusLost(final FocusEvent e) {
        displayMessage("GMLlist:focusLost", e);
        if (e.isTemporary())
            this.requestFocusInWindow();
        else
        if (e.getOppositeComponent() == null) {
            if (Focus instanceof GMLframe)
                ((GMLframe)Focus).setCurrent(null);
        }
    }

    private void displayMessage(final String prefix, final FocusEvent e) {
        GMLview.debug(prefix
                + (e.isTemporary() ? " (temporary):" : ":")
                + e.getComponent().getClass().getName()
                + "; Opposite component: "
                + (e.getOppositeComponent() != null ?
                   e.getOppositeComponent().getClass().getName() : "null"));
    }
}
