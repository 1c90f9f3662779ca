/*
 * Describes one column cell of a list row. It reads str, len, align and geometry from a GML
 * object, and later draws the text boxed and clipped into its rectangle. Sizes are measured in
 * units of the list font's "0": for example, with "0" 8 px wide and 16 px tall and len 4, w is
 * 8*5+1 = 41, h is 17, and inset is 4. GMLlistitem overwrites x when it lays out its fields left
 * to right.
 */
package org.gardevia.luagml;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

class GMLlistfield {
    public int x, y, w, h;

    private int len, align, inset;

    private Font font;
    private String text = null;
    private LineMetrics metrics;
    private Rectangle2D bounds;

    GMLlistfield(final Graphics2D graphics, final GMLobject object, final GMLlistitem item) {
        font  = item.getFont();
        text  = GMLview.strValue(object, "str", "");
        len   = GMLview.intValue(object, "len", 0);
        align = GMLview.alignValue(object, "align", -1);
        x     = GMLview.intValue(object, "x", 0);
        y     = GMLview.intValue(object, "y", 0);
        w     = GMLview.intValue(object, "w", 0);
        h     = GMLview.intValue(object, "h", 0);

        final FontRenderContext frc = graphics.getFontRenderContext();
        bounds = item.getList().getFont().getStringBounds("0", frc);
        // The padding is half the width of "0", applied on the left side, or on the right side for
        // right-aligned text.
        inset = (int)(bounds.getWidth() / 2.0);
        if (w == 0 && len > 0)
            w = (int)bounds.getWidth() * (len + 1) + 1;
        if (h == 0)
            h = (int)bounds.getHeight() + 1;
        metrics = font.getLineMetrics(text, frc);

        // For right alignment, bounds is replaced by the text's own bounds so that drawText can
        // subtract the real text width.
        if (align == JLabel.RIGHT)
            bounds = font.getStringBounds(text, frc);
    }

    public void drawText(final Graphics2D graphics) {
        final Shape oldClip = graphics.getClip();
        graphics.clipRect(x, y, w+1, h+1);
        graphics.setFont(font);
        graphics.draw(new Rectangle2D.Float(x - 1 , y - 1, w, h));
        if (align == JLabel.RIGHT)
            graphics.drawString(text, x + w - (int)bounds.getWidth() - inset, y + (int)metrics.getAscent());
        else
            graphics.drawString(text, x + inset, y + (int)metrics.getAscent());
        // Restoring the clip keeps later fields and callers from being limited to this cell.
        graphics.setClip(oldClip);
    }
}
