/*
 * Paints a list's column header. It builds a GMLlistitem from the "head" object in a bold font,
 * renders it once into the item's buffer, and then paints by copying that buffer. Its width is the
 * sum of its columns, which GMLlist uses as the cell width.
 */
package org.gardevia.luagml;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class GMLlisthead extends JPanel {
    GMLlistitem head;

    GMLlisthead(final Graphics2D graphics, final GMLobject object,
                final GMLlist list, final Font font) {
        GMLview.debug("GMLlisthead");
        head = new GMLlistitem(graphics, object, list, font);
        // Index 1 is odd and unselected, so the header background is the list background rather
        // than white.
        head.draw(1, false);
        this.setPreferredSize(new Dimension(head.w,  head.h));
        this.setMinimumSize  (new Dimension(head.w,  head.h));
        this.setMaximumSize  (new Dimension(head.w,  head.h));
    }

    @Override
    public void paint(final Graphics g) {
        GMLview.debug("GMLlisthead.paint");
        head.copy((Graphics2D)g);
    }

    public int getHeadWidth() {
        int w = 0;
        for (int i = 0; i < head.count(); i++) {
            w += head.get(i).w;
        }
        return w;
    }

    public GMLlistfield get(final int col) {
        return head.get(col);
    }
}
