/*
 * Maps GML table key names to small integer codes so that scanners such as GMLlist.do_scan can
 * switch on a key instead of comparing strings. Every recognised name is put into the table by the
 * constructor. Lookups go through value(), which turns an unknown name into -1; -1 matches no case
 * in a switch, so unknown keys are silently ignored. Lookups are case-sensitive and exact, and the
 * table is not changed after construction.
 */
package org.gardevia.luagml;

import java.util.Hashtable;

public class GMLkeys extends Hashtable<String,Integer> {

    /**
     * The codes run consecutively from 0 to 54 and must stay unique, because callers use them as
     * switch labels. A new key needs both a constant here and a put in the constructor.
     */
    final static int GML     =  0;
    final static int CLIP    =  1;
    final static int PEN     =  2;
    final static int BRUSH   =  3;
    final static int LINE    =  4;
    final static int RECT    =  5;
    final static int G       =  6;
    final static int IMAGE   =  7;
    final static int TEXT    =  8;
    final static int FONT    =  9;
    final static int TRANSLATE = 10;
    final static int ROTATE    = 11;
    final static int SCALE     = 12;
    final static int ELLIPSE   = 13;
    final static int CIRCLE    = 14;
    final static int ARC       = 15;
    final static int ARG       = 16;
    final static int BLEND     = 17;
    final static int AXIS      = 18;
    final static int SHEAR     = 19;
    final static int INCLUDE   = 20;
    final static int THREAD    = 21;
    final static int PANEL     = 22;
    final static int GRID      = 23;
    final static int BOX       = 24;
    final static int FIELD     = 25;
    final static int BUTTON    = 26;
    final static int PARAM     = 27;
    final static int COMBO     = 28;
    final static int ITEM      = 29;
    final static int FRAME     = 30;
    final static int LABEL     = 31;
    final static int SPACE     = 32;
    final static int CHECK     = 33;
    final static int RADIO     = 34;
    final static int MENU      = 35;
    final static int MENUBAR   = 36;
    final static int LIST      = 37;
    final static int KEY       = 38;
    final static int EVENT     = 39;
    final static int EMIT      = 40;
    final static int SELECTED  = 41;
    final static int VERIFY    = 42;
    final static int MESSAGE   = 43;
    final static int VIEWER    = 44;
    final static int COMMENT   = 45;
    final static int ACTIVATED = 46;
    final static int PROGRESS  = 47;
    final static int LOADED    = 48;
    final static int HEAD      = 49;
    final static int REPEAT    = 50;
    final static int IF        = 51;
    final static int PATH       = 52;
    final static int POLYLINE   = 53;
    final static int POLYGON    = 54;

    GMLkeys() {
        // The initial capacity of 55 with a load factor of 1.0 makes capacity times load factor
        // equal the number of entries put below.
        super(55, 1.0f);
        put("gml",      GML);
        put("clip",     CLIP);
        put("pen",      PEN);
        put("brush",    BRUSH);
        put("line",     LINE);
        put("rect",     RECT);
        put("g",        G);
        put("image",    IMAGE);
        put("text",     TEXT);
        put("font",     FONT);
        put("translate",TRANSLATE);
        put("rotate",   ROTATE);
        put("scale",    SCALE);
        put("ellipse",  ELLIPSE);
        put("circle",   CIRCLE);
        put("arc",      ARC);
        put("arg",      ARG);
        put("blend",    BLEND);
        put("axis",     AXIS);
        put("shear",    SHEAR);
        put("include",  INCLUDE);
        put("thread",   THREAD);
        put("panel",    PANEL);
        put("grid",     GRID);
        put("box",      BOX);
        put("field",    FIELD);
        put("button",   BUTTON);
        put("param",    PARAM);
        put("combo",    COMBO);
        put("item",     ITEM);
        put("frame",    FRAME);
        put("label",    LABEL);
        put("space",    SPACE);
        put("check",    CHECK);
        put("radio",    RADIO);
        put("menu",     MENU);
        put("menubar",  MENUBAR);
        put("list",     LIST);
        put("key",      KEY);
        put("event",    EVENT);
        put("emit",     EMIT);
        put("selected", SELECTED);
        put("verify",   VERIFY);
        put("message",  MESSAGE);
        // The GML name "view" maps to VIEWER, so the name differs from the constant here.
        put("view",      VIEWER);
        put("comment",   COMMENT);
        put("activated", ACTIVATED);
        put("progress",  PROGRESS);
        put("loaded",    LOADED);
        put("head",      HEAD);
        put("repeat",    REPEAT);
        put("if",        IF);
        put("path",      PATH);
        put("polyline",  POLYLINE);
        put("polygon",   POLYGON);
    }

    /**
     * Returns the code for s, or -1 if s is not a known name. A null s throws
     * NullPointerException, because Hashtable rejects null keys.
     */
    public int  value(final String s) {
        if (this.containsKey(s))
            return this.get(s).intValue();
        return -1;
    }
}
