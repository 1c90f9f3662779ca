/*
 * Builds a Swing label from a GML object: text, colour, icon, alignments and border are read from
 * attributes, and unset attributes fall back to the current graphics font and colour. When a
 * "name" is given and a Lua bridge exists, the label is registered so scripts can reach it. Its
 * size can be fixed either directly with w/h or in character units with len. refresh() re-reads
 * "str" from the same object.
 */
package org.gardevia.luagml;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class GMLlabel extends JLabel {
    /**
     * Kept so that refresh() can re-read attributes after construction.
     */
    private GMLobject Root;

    GMLlabel(final Graphics2D graphics, final GMLobject object) {
        Root = object;
        final String name  = GMLview.strValue(object, "name", null);
        if (name != null && GMLview.Lua != null)
            GMLview.Lua.register(name, this);
        final String str   = GMLview.strValue(object, "str", null);
        final Color  color = GMLview.colorValue(object, "color", null);
        // A value of -1 means the attribute is absent, so the JLabel defaults stay in place.
        final int halign   = GMLview.alignValue(object, "halign", -1);
        final int valign   = GMLview.alignValue(object, "valign", -1);
        final int hstr     = GMLview.alignValue(object, "hstr", -1);
        final int vstr     = GMLview.alignValue(object, "vstr", -1);
        final int len      = GMLview.intValue(object, "len", 0);
        final int w        = GMLview.intValue(object, "w", 0);
        final int h        = GMLview.intValue(object, "h", 0);
        this.setFont(graphics.getFont());
        this.setForeground(color == null ? graphics.getColor() : color);
        this.setName(name);
        this.setText(str);
        this.setIcon(GMLview.iconValue(object, "icon", null));
        this.setAlignmentX(Component.CENTER_ALIGNMENT);
        if (halign != -1) this.setHorizontalAlignment(halign);
        if (valign != -1) this.setVerticalAlignment(valign);
        if (hstr   != -1) this.setHorizontalTextPosition(hstr);
        if (vstr   != -1) this.setVerticalTextPosition(vstr);
        this.setBorder(GMLview.borderValue(object, "border", null));
        // Height defaults to the font's line height. Width comes from w, or else from len: with
        // len 5 and a '9' that is 7 px wide, width is 7*6 = 42. If width stays 0, no size
        // constraints are set and the layout uses the label's natural size.
        int width = w, height = h;
        if (height == 0)
            height = this.getFontMetrics(this.getFont()).getHeight();
        if (width == 0 && len > 0)
            width = this.getFontMetrics(this.getFont()).charWidth('9') * (len + 1);
        if (width > 0) {
            final Dimension size = new Dimension(width, height);
            this.setMaximumSize(size);
            this.setMinimumSize(size);
            this.setPreferredSize(size);
        }
    }

    /**
     * A missing "str" leaves the current text unchanged rather than clearing it.
     */
    public void refresh() {
        final String str = GMLview.strValue(Root, "str", null);
        if (str != null)
            setText(str);
    }
}
