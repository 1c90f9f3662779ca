/*
 * One list row. The constructor collects "field" children, places them left to right, accumulates
 * the row width and height, and allocates an ARGB buffer of that size. draw(index, selected)
 * repaints the buffer only when the index or selection state changes, and copy() blits the buffer
 * to a target. draw(Graphics2D) paints the fields straight onto a target without any background.
 * Fields rely on getFont() and getList() for their measurements.
 */
package org.gardevia.luagml;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

class GMLlistitem {
    public int w = 0, h = 0;

    private boolean done = false;
    private boolean selected = false;
    private int index = -1;
    private Font font;
    private String text = null;
    private GMLlist list;
    private Vector<GMLlistfield> fields;
    private BufferedImage buffer = null;
    private Graphics2D gbuffer = null;

    GMLlistitem(final Graphics2D graphics, final GMLobject object,
                final GMLlist list_, final Font font_) {
        list = list_;
        font = font_;
        fields = new Vector<GMLlistfield>();
        text = GMLview.strValue(object, "str",   null);

        for (GMLobject p = (GMLobject)object.value_; p != null; p = p.next_) {
            switch (GMLview.Keys.value(p.key_)) {
            case GMLkeys.FIELD:
                field(graphics, p);
                break;
            }
        }

        // For example, fields 40 and 60 px wide get x values 0 and 40, giving w = 100. h is the
        // tallest field, and any x attribute is overwritten.
        int x = 0;
        for (int i = 0; i < count(); i++) {
            final GMLlistfield field = fields.get(i);
            field.x = x;
            x += field.w;
            if (h < field.h)
                h = field.h;
            w += field.w;
        }
        buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        gbuffer = buffer.createGraphics();
    }

    private void field(final Graphics2D graphics, final GMLobject object) {
        final GMLlistfield field = new GMLlistfield(graphics, object, this);
        // count() is still this field's index, so the width comes from the head column at the same
        // position. While the head itself is being built, the list has no new head yet, so such a
        // field gets 0, or the previous head's width.
        if (field.w == 0)
            field.w = list.getHeadWidth(count());
        fields.add(field);
    }

    public void draw(final int index_, final boolean selected_) {
        // Skips the repaint when the buffer already shows this index and selection state.
        if (selected == selected_ && index == index_ && done)
            return;

        GMLview.debug("GMLlistitem.draw: index="+index_);

        index = index_;
        selected = selected_;

        final Color fg = selected ? list.getSelectionForeground() : list.getForeground();
        // Unselected rows alternate between white (even index) and the list background (odd
        // index).
        final Color bg = selected ? list.getSelectionBackground()
                             : index % 2 == 0 ? Color.white : list.getBackground();

        gbuffer.setColor(fg);
        gbuffer.setBackground(bg);
        gbuffer.clearRect(0, 0, buffer.getWidth(), buffer.getHeight());
        for (int i = 0; i < count(); i++) {
            final GMLlistfield field = get(i);
            field.drawText(gbuffer);
        }
        if (text != null) {
            // The text is drawn at the top left with the buffer's current font, which is the last
            // field's font if there are any fields.
            gbuffer.drawString(text, 0, gbuffer.getFontMetrics().getAscent());
        }
        done = true;
    }

    public void copy(final Graphics2D graphics) {
        graphics.drawImage(buffer, 0, 0, list);
    }

    public void draw(final Graphics2D graphics) {
        for (int i = 0; i < count(); i++) {
            final GMLlistfield field  = fields.get(i);
            field.drawText(graphics);
        }
        if (text != null)
            graphics.drawString(text, 0, graphics.getFontMetrics().getAscent());
    }

    public Font getFont() { return font; }
    public GMLlist getList() { return list; }
    public int count() { return fields.size(); }
    /**
     * Returns null when i is out of range, and GMLlist.getHeadWidth relies on that.
     */
    public GMLlistfield  get(int i) {
        if (i >= 0 && i < count())
            return fields.get(i);
        return null;
    }
}
