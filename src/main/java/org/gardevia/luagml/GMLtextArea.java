/*
 * Shows text fetched from the area's src URL in a read-only, monospaced text area inside a scroll
 * pane. Without a positive rows attribute it shows the whole text at once; with one it shows a
 * page of that many lines at a time. The constructor reads the GML attributes, binds the
 * navigation keys and collects the key and loaded event actions from the area's children. run()
 * then sends the PARAM children to the URL, copies the reply into a temporary file and fills the
 * area from it. In paging mode, Rows holds the file offsets of the shown lines, and home, end,
 * page_down, page_up, down and up rebuild the text and that array through an FReader. Vpos and
 * Hpos hold the wanted scroll bar positions, which paint() reapplies after each repaint unless the
 * user is dragging a bar.
 */
package org.gardevia.luagml;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;

public class GMLtextArea
extends JTextArea
implements FocusListener, Runnable
{
    /**
     * Wanted vertical scroll value in pixels, which paint() pushes onto the bar. end() sets it to
     * -1, which tells paint() to adopt the bar's own value once that value is above 0.
     */
    private int Vpos           = 0;
    /**
     * Wanted horizontal scroll value, moved by left() and right() and reapplied by paint() in the
     * same way.
     */
    private int Hpos           = 0;
    private JScrollPane Scroll = null;
    private GMLpanel Panel     = null;
    /**
     * Container passed as the focus owner. It is handed to every EventAction and is told through
     * setFocus/setCurrent when this area gains or loses focus.
     */
    private Container Focus    = null;
    private Container Room     = null;
    /**
     * Paging state, null unless the rows attribute is positive. With rows lines shown it has
     * rows+1 slots. Rows[i] is the file offset where shown line i starts, and the last slot is the
     * offset of the line after the page, or -1 once the page reaches the end of the file. For
     * example, rows 3 over lines starting at 0, 10, 25 and 40 gives [0, 10, 25, 40] on the first
     * page.
     */
    private long[] Rows        = null;
    /**
     * Temporary file made by run() to hold the fetched document.
     */
    private File file          = null;
    /**
     * Reader over file, set only in paging mode. Each paging method returns at once while it is
     * null or its length is not positive.
     */
    private FReader freader    = null;
    private GMLobject Root     = null;
    /**
     * Action from a LOADED child, run by load() after a fetch; null when the area has no such
     * child.
     */
    private EventAction Loaded = null;


    /**
     * Reads the attributes and wires the area into scroll; the text from src is fetched later, by
     * run().
     */
    GMLtextArea(GMLgc gc, Graphics2D g2d, GMLobject area,
                JScrollPane scroll, GMLpanel panel, Container room, Container
                focus)
    {
        super();

        // A non-null name also registers the area with Lua under that name.
        String name = GMLview.strValue(area, "name", null);

        if (name != null && GMLview.Lua != null)
            GMLview.Lua.register(name, this);

       	String str   = GMLview.strValue(area, "str", null);
       	GMLview.intValue(area, "cols", 0);
       	int rows     = GMLview.intValue(area, "rows", 0);
       	Color fg     = GMLview.colorValue(area, "color", null);
       	Color bg     = GMLview.colorValue(area, "bgcolor", null);

       	Root   = area;
       	Scroll = scroll;
        Panel  = panel;
        Room   = room;

        // A positive rows turns on paging. The area is made one row taller than a page, and Rows
        // gets one extra slot for the offset after the page.
        if (rows > 0)
        {
            setRows(rows + 1);
            Rows = new long[rows + 1];
        }

        setName(name);

        // Focus must be set before scan() runs, since every EventAction built by key() and
        // loaded() is given it.
        setFocus(focus);

        setFont(new Font("Monospaced", Font.PLAIN, 12));

        if (fg != null)
            setForeground(fg);

        if (bg != null)
            setBackground(bg);

        setEditable(false);

        if (str != null)
            setText(str);

        // keyboard scrolling
        keys();

        // scan for event actions
        scan(gc, g2d, area);

       	// Backing-store mode makes the viewport scroll by copying from an offscreen image rather
       	// than repainting all of the view.
       	Scroll.setViewportView(this);
       	Scroll.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
    }

    // ----------------------------------------------------------------
    public void run()
    {
    	// When src is null, load() returns at once and the empty temporary file is still read
    	// below.
    	String src = GMLview.strValue(Root, "src", null);

        try
        {
            // create temporary file to hold output
        	file = File.createTempFile("gml", ".prn");
            GMLview.debug("GMLtextArea.run: file=<" + file.getPath() + ">");

            // load contents of URL to file
            load(src, getParams(Root));
        }
        catch (Exception exc)
        {
            // A failure in creating the file, connecting or copying the reply ends run() here, so
            // the area keeps the text the constructor set and the loaded action does not run.
            GMLview.warning("GMLtextArea.load: Exception: " + exc.toString());
            return;
        }

        // now read contents of temporary file to textarea
        try
        {
            if (Rows == null) // load complete document
            {
                setText(file);
            }
            else // paging mode
            {
                freader = new FReader(file, 1024);
                // Rows[0] is set to -1 rather than 0 because home() treats 0 there as "first page
                // already shown" and would load nothing.
                Rows[0] = -1;
                home();
            }
        }
        catch (FileNotFoundException exc)
        {
            GMLview.warning("GMLtextArea.reader: FileNotFoundException: file=" + file.getName());
            return;
        }
    }

    // ----------------------------------------------------------------
    private void scan(GMLgc gc, Graphics2D g2d, GMLobject object)
    {
        GMLobject child;

        // Only the area's direct children are walked, and kinds other than LOADED and KEY are
        // ignored here. If there are several LOADED children, each replaces Loaded, so the last
        // one wins.
        for (child = (GMLobject)object.value_; child != null; child = child.next_)
        {
            switch (GMLview.Keys.value(child.key_))
            {
            case GMLkeys.LOADED:
                loaded(gc, g2d, child);
                break;

            case GMLkeys.KEY:
                key(gc, g2d, child);
                break;
            }
        }
    }

    // ----------------------------------------------------------------
    private void key(GMLgc gc, Graphics2D g2d, GMLobject eva)
    {
        // evaluate attributes of event action

        String name    = GMLview.strValue(eva, "name", null);
        // getKeyStroke returns null both for a null name and for a string it can't parse, so both
        // cases end in the warning.
        KeyStroke stroke = KeyStroke.getKeyStroke(name);

        if (stroke == null)
        {
            GMLview.warning("Unknown key format <" + name + ">");
            return;
        }

        EventAction action = new EventAction(gc, g2d, eva, Panel, Room, Focus);

        // register key action
        getInputMap().put(stroke, name);
        // The name doubles as the action-map key. Because keys() ran before scan(), a KEY child
        // named like a built-in binding, for example "HOME", replaces that navigation action.
        getActionMap().put(name, action);
    }

    // ----------------------------------------------------------------
    private void loaded(GMLgc gc, Graphics2D g2d, GMLobject eva)
    {
        // evaluate attributes of event action
        Loaded = new EventAction(gc, g2d, eva, Panel, Room, Focus);
    }

    // ----------------------------------------------------------------
    @Override
    public void paint(Graphics g)
    {
        JScrollBar vbar = Scroll.getVerticalScrollBar();
        JScrollBar hbar = Scroll.getHorizontalScrollBar();
    
        // The bars are adjusted after the text is painted, so each repaint pulls them back to Hpos
        // and Vpos unless the user is dragging one.
        super.paint(g);
    
        // While the horizontal bar is being dragged, its value becomes Hpos and the vertical bar
        // is left alone for this paint.
        if (hbar.getValueIsAdjusting()) // user preemption
        {
            Hpos = hbar.getValue(); // set position
            return;
        }

        if (Hpos != hbar.getValue()) // line begins beyond left side 
            hbar.setValue(Hpos); // scroll bar to position
    
        // The -1 from end() leaves the bar wherever the rebuilt text puts it; once its value is
        // above 0, that value is taken as Vpos and held like any other position.
        if (Vpos == -1 && vbar.getValue() > 0) // scroll to end: use next refresh
            Vpos = vbar.getValue();
        else if (vbar.getValueIsAdjusting()) // user preemption
            Vpos = vbar.getValue(); // set position
        else if (Vpos != vbar.getValue()) // line begins below top
            vbar.setValue(Vpos); // scroll bar to position
    }

    // ----------------------------------------------------------------
    private void setText(File file)
    throws FileNotFoundException
    {
        // Copies the file into the area and drops every carriage return. An ESC character is
        // dropped together with the character after it; if that character is '!', one more is
        // dropped. For example, ESC ! X a yields a, and ESC Y a also yields a.
        int ch;
        // The reader decodes with the platform default charset. A FileNotFoundException from
        // opening the file reaches run().
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file));
        String line = "";

        try
        {
            for (ch = reader.read(); ch != -1; ch = reader.read())
            {
                if (ch == 27)
                {
                    if ((ch = reader.read()) == 33) // skip format
                        ch = reader.read();
                }
                else if (ch == '\r') // ignore
                {
                }
                else // any other character
                {
                    // A newline is kept at the start of the next chunk, after the current line has
                    // been appended. So "ab\ncd" is appended as "ab" then "\ncd", which rebuilds
                    // the same text.
                    if (ch == '\n')
                    {
                        append(line);
                        line = "";
                    }

                    line = line + String.valueOf((char)ch);
                }
            }
            // the last line, when the file does not end with a newline
            append(line);

            reader.close();
        }
        catch (IOException exc)
        {
            GMLview.warning("GMLtextArea.setText: IOException");
        }
    }

    // ----------------------------------------------------------------
    private void keys()
    {
        KeyStroke stroke;
        TextAction action;

        // Binds the eight navigation keys in the area's focused input map. Each action-map key is
        // the key's own name, and each TextAction is given the area and its stroke.
        stroke = KeyStroke.getKeyStroke("HOME");
        action = new TextAction(this, stroke);
        getInputMap().put(stroke, "HOME");
        getActionMap().put("HOME", action);

        stroke = KeyStroke.getKeyStroke("END");
        action = new TextAction(this, stroke);
        getInputMap().put(stroke, "END");
        getActionMap().put("END", action);

        stroke = KeyStroke.getKeyStroke("PAGE_DOWN");
        action = new TextAction(this, stroke);
        getInputMap().put(stroke, "PAGE_DOWN");
        getActionMap().put("PAGE_DOWN", action);

        stroke = KeyStroke.getKeyStroke("PAGE_UP");
        action = new TextAction(this, stroke);
        getInputMap().put(stroke, "PAGE_UP");
        getActionMap().put("PAGE_UP", action);

        stroke = KeyStroke.getKeyStroke("DOWN");
        action = new TextAction(this, stroke);
        getInputMap().put(stroke, "DOWN");
        getActionMap().put("DOWN", action);

        stroke = KeyStroke.getKeyStroke("UP");
        action = new TextAction(this, stroke);
        getInputMap().put(stroke, "UP");
        getActionMap().put("UP", action);

        stroke = KeyStroke.getKeyStroke("LEFT");
        action = new TextAction(this, stroke);
        getInputMap().put(stroke, "LEFT");
        getActionMap().put("LEFT", action);

        stroke = KeyStroke.getKeyStroke("RIGHT");
        action = new TextAction(this, stroke);
        getInputMap().put(stroke, "RIGHT");
        getActionMap().put("RIGHT", action);
    }

    // ----------------------------------------------------------------
    private void setFocus(Container component)
    {
        // The area listens to its own focus changes so that focusGained and focusLost can report
        // to Focus.
        addFocusListener(this);

        Focus = component;
        // Only GMLwindow and GMLframe containers are told about the area; any other container is
        // only kept for the event actions.
        if (component instanceof GMLwindow)
            ((GMLwindow)component).setFocus(this);
        else
        if (component instanceof GMLframe)
            ((GMLframe)component).setFocus(this);
    }

    // ----------------------------------------------------------------
    public void focusGained(FocusEvent e)
    {
        displayMessage("GMLtextArea:focusGained", e);

        if (Focus instanceof GMLframe)
            ((GMLframe)Focus).setCurrent(this);
    }

    // ----------------------------------------------------------------
    public void focusLost(FocusEvent e)
    {
        displayMessage("GMLtextArea:focusLost", e);

        // A temporary loss, such as the window being deactivated or a popup taking focus, is
        // answered by asking for focus back in this window. Only a permanent loss with no opposite
        // component clears the frame's current component.
        if (e.isTemporary())
            requestFocusInWindow();
        else // unexpected close or deactivation of GMLframe
        if (e.getOppositeComponent() == null && Focus instanceof GMLframe)
            ((GMLframe)Focus).setCurrent(null);
    }

    // ----------------------------------------------------------------
    // method showing which type of focus event occurred:
    private void displayMessage(String prefix, FocusEvent e)
    {
        GMLview.debug(prefix
            + (e.isTemporary() ? " (temporary):" : ":")
            + e.getComponent().getClass().getName()
            + "; Opposite component: "
            + (e.getOppositeComponent() != null ?
                e.getOppositeComponent().getClass().getName() :
                "null"));
    }

    // ----------------------------------------------------------------
    @Override
    public void removeNotify()
    {
        GMLview.debug("GMLtextArea.removeNotify");

        try
        {
            // The temporary file, once run() made it, is removed when the area leaves its
            // component hierarchy. One that can't be deleted now is deleted at exit.
            if (file != null && !file.delete())
            {
                GMLview.debug("GMLtextArea.removeNotify: Can't delete file <" + file.getPath() + ">");
                file.deleteOnExit();
            }
        }
        catch (SecurityException exc)
        {
            GMLview.debug("GMLtextArea.removeNotify: SecurityException" + exc);
        }

        super.removeNotify();
    }

    // ----------------------------------------------------------------
    private String getParams(GMLobject object)
    {
        GMLobject node;
        // Joins PARAM children in document order as name=value pairs separated by &, with nothing
        // escaped. A PARAM without a name is skipped, and a missing value gives an empty one.
        // Children a=1, one with no name and b with no value give "a=1&b="; no PARAM children give
        // "".
        String str = "";

        // concatenate parameters in names=values form
        for (node = (GMLobject)object.value_; node != null; node = node.next_)
        {
            if (GMLview.Keys.value(node.key_) == GMLkeys.PARAM)
            {
                // evaluate attributes of parameter
                String name  = GMLview.strValue(node, "name", null);
                String val   = GMLview.strValue(node, "value", "");

                // add parameter to string
                if (name != null)
                {
                    if (str.length() > 0)
                        str += "&" + name + "=" + val;
                    else
                        str = name + "=" + val;
                }
            }
        }

        return str;
    }


    // ----------------------------------------------------------------
    private void load(String src, String params)
    throws IOException
    {
        GMLview.debug("GMLtextArea.load: src=<" + src + ">");
        GMLview.debug("GMLtextArea.load: data=<" + params + ">");

        // With src null, nothing is fetched and the loaded action does not run.
        if (src == null)
            return;

        // replace spaces with %20
        String tmp = src.replaceAll(" ", "%20");

        // Only spaces are escaped before GMLutil.url builds the URL. A null URL is reported and
        // ends the load without the loaded action.
        URL url = GMLutil.url(tmp);
        if (url == null)
        {
            GMLview.warning("GMLtextArea.load: src=<" + tmp + ">");
            return;
        }
        URLConnection conn = url.openConnection();

        int size = params.length();
        // A non-empty parameter string is written as the request body, which for an HTTP URL makes
        // the request a POST. With no parameters, a plain GET is made.
        if (size > 0)
        {
            conn.setDoOutput(true);
            conn.getOutputStream().write(params.getBytes());
        }

        try (InputStream stream = conn.getInputStream();
             FileOutputStream fos = new FileOutputStream(file))
        {
            // The reply is copied byte by byte into the temporary file, replacing its contents.
            // Both streams close when the block ends, and an exception here propagates to run().
            for (int ch = stream.read(); ch != -1; ch = stream.read())
            {
                fos.write(ch);
            }
        }

        // The loaded action runs only after a successful fetch, and before run() puts the file's
        // contents into the area.
        // execute load completed action set
        if (Loaded != null)
            Loaded.actionPerformed(null);
    }

    // ----------------------------------------------------------------
    // navigation
    // ----------------------------------------------------------------

    // ----------------------------------------------------------------
    public void home()
    {
        // Shows the first page by clearing the area, reading lines forward from offset 0 and
        // recording where each next line starts.
        if (freader == null || freader.length() <= 0)
            return;

        // A 0 in Rows[0] means the first page is already shown. The -1 placed there by run()
        // passes this check on the first call.
        if (Rows == null || Rows[0] == 0)
            return; // nothing to do

        try
        {
            // The whole text is removed before the page is rebuilt. A BadLocationException is
            // ignored and the page is still read, as in the other paging methods.
            replaceRange(null, 0, getLineEndOffset(getLineCount() - 1));
        }
        catch (BadLocationException exc)
        {
        }

        Vpos = 0;
        Rows[0] = 0;

        for (int i = 0; i < Rows.length -1; i++)
        {
            try
            {
                append(freader.gets(Rows[i], true));
            }
            catch (IOException exc)
            {
                GMLview.warning("GMLtextArea.home: i=" + i);
                return;
            }

            Rows[i + 1] = freader.tell();

            // A -1 means the file ended on this page. The last slot is set to -1 too, so end(),
            // page_down() and down() see that nothing follows. With rows 3 and a two-line file,
            // Rows becomes [0, o1, -1, -1], where o1 is the second line's start.
            if (Rows[i + 1] == -1)
            {
                Rows[Rows.length -1] = -1;
                return;
            }
        }

        GMLview.debug("GMLtextArea.home: rows=" + getRows() + ", lineCount=" + getLineCount());
    }

    // ----------------------------------------------------------------
    public void end()
    {
        if (freader == null || freader.length() <= 0)
            return;

        // end: show last page

        if (Rows == null || Rows[Rows.length - 1] == -1)
            return; // nothing to do

        try
        {
            replaceRange(null, 0, getLineEndOffset(getLineCount() - 1));
        }
        catch (BadLocationException exc)
        {
        }

        // Vpos -1 tells paint() to leave the bar where the rebuilt text puts it.
        Vpos = -1;
        Rows[Rows.length -1] = -1;
        // Fills the page from the bottom, starting from the -1 end marker. Each backward read is
        // inserted at the top, and tell() gives that line's start, which is stored in the previous
        // slot.
        for (int i = Rows.length - 1; i > 0 ; i--)
        {
            try
            {
                insert(freader.gets(Rows[i], false), 0);
            }
            catch (IOException exc)
            {
                GMLview.warning("GMLtextArea.end: i=" + i);
                return;
            }

            Rows[i - 1] = freader.tell();
        }
    }

    // ----------------------------------------------------------------
    public void page_down()
    {
        if (freader == null || freader.length() <= 0)
            return;

        // page down: scroll all on last page

        if (Rows == null || Rows[Rows.length - 1] == -1)
            return; // nothing to do

        try
        {
            replaceRange(null, 0, getLineEndOffset(getLineCount() - 1));
        }
        catch (BadLocationException exc)
        {
        }

        // The offset after the current page becomes the new first line, and lines are read forward
        // from there.
        Rows[0] = Rows[Rows.length -1];
        for (int i = 0; i < Rows.length -1; i++)
        {
            try
            {
                append(freader.gets(Rows[i], true));

                Rows[i + 1] = freader.tell();

                // When the file ends before the page is full, the page is rebuilt so that it ends
                // on the file's last line. Lines before the new start are read backward and
                // inserted above, filling slots from the last one down.
                if (Rows[i + 1] == -1)
                {
                    // last page possible: redo last page
                    Rows[Rows.length -1] = Rows[0];
                    for (int j = Rows.length -1; j > i + 1; j--)
                    {
                        insert(freader.gets(Rows[j], false), 0);
                        Rows[j - 1] = freader.tell();
                    }

                    // Rows now holds the forward starts in slots 0..i and the backward ones in
                    // i+1..last-1, and the two runs are swapped so that offsets follow file order.
                    // Example with rows 3, lines starting at o0..o4 and the page at L0..L2:
                    // reading L3 and L4 gives [o3, o4, -1, o3], reading L2 backward gives [o3, o4,
                    // o2, o3], and the swap plus the end marker gives [o2, o3, o4, -1].
                    int n = 0;
                    long temp[] = new long[i + 1];
                    for (int j = 0; j < temp.length; j++)
                        temp[j] = Rows[j];

                    for (int j = i + 1; j < Rows.length -1; j++)
                    {
                        Rows[n] = Rows[j];
                        n++;
                    }

                    for (int j = 0; j < temp.length; j++)
                    {
                        Rows[n] = temp[j];
                        n++;
                    }

                    Rows[Rows.length -1] = -1;
                    break;
                }
            }
            catch (IOException exc)
            {
                GMLview.warning("GMLtextArea.page_down: i=" + i);
                return;
            }
        }
    }

    // ----------------------------------------------------------------
    public void page_up()
    {
        if (freader == null || freader.length() <= 0)
            return;

        // page up: scroll all on first page

        if (Rows == null || Rows[0] <= 0)
            return; // nothing to do

        try
        {
            replaceRange(null, 0, getLineEndOffset(getLineCount() - 1));
        }
        catch (BadLocationException exc)
        {
        }

        // The current first line becomes the line after the new page. Lines are read backward from
        // it and inserted at the top, filling slots from the last one down.
        Rows[Rows.length -1] = Rows[0];
        for (int i = Rows.length - 1; i > 0; i--)
        {
            try
            {
                String str = freader.gets(Rows[i], false);
                Rows[i - 1] = freader.tell();
                insert(str, 0);

                // When offset 0 is reached before the page is full, the slots filled so far move
                // to the front. Lines are then read forward, starting with the old first line now
                // in slot n-1, until the page is full or the file ends. Example with rows 3 and
                // the page at L1..L3: L0 is read into slot 2 with offset 0, the shift gives [0,
                // o1, ...], and appending L1 and L2 gives [0, o1, o2, o3].
                if (Rows[i - 1] == 0)
                {
                    // first page possible: redo first page
                    int n = 0;
                    for (int j = i - 1; j < Rows.length; j++)
                    {
                        Rows[n] = Rows[j];
                        n++;
                    }

                    for (int j = n - 1; j < Rows.length - 1; j++)
                    {
                        append(freader.gets(Rows[j], true));
                        Rows[j + 1] = freader.tell();

                        if (Rows[j + 1] == -1)
                        {
                            Rows[Rows.length -1] = -1;
                            break;
                        }
                    }

                    break;
                }
            }
            catch (IOException exc)
            {
                GMLview.warning("GMLtextArea.page_down: i=" + i);
                return;
            }
        }
    }

    // ----------------------------------------------------------------
    public void down()
    {
        if (freader == null || freader.length() <= 0)
            return;

        // While the bar can still move, this scrolls one font line within the loaded text. Only at
        // the bottom of the bar does it advance the page one line in the file.
        JScrollBar vbar = Scroll.getVerticalScrollBar();
        FontMetrics fm = getFontMetrics(getFont());
        int height = fm.getHeight();
        // max is the largest value the bar can take. For example, height 15, max 40 and Vpos 30
        // give Vpos 40, since less than a line remains.
        int max = vbar.getMaximum() - vbar.getVisibleAmount();

        if (Vpos < max)
        {
            if (max - Vpos < height)
                Vpos = max;
            else
                Vpos += height;

            vbar.setValue(Vpos);
            return;
        }

        if (Rows == null || Rows[Rows.length - 1] == -1)
            return; // nothing to do

        try
        {
            // The first line is dropped and Rows shifts left one slot. The line at the old
            // after-page offset is appended, and tell() gives the new after-page offset, or -1 at
            // the file's end.
            replaceRange(null, 0, getLineEndOffset(0));
        }
        catch (BadLocationException exc)
        {
        }

        for (int i = 0; i < Rows.length -1; i++)
        {
            Rows[i] = Rows[i + 1];
        }

        try
        {
            append(freader.gets(Rows[Rows.length -1], true));
            Rows[Rows.length -1] = freader.tell();
        }
        catch (IOException exc)
        {
            GMLview.warning("GMLtextArea.down");
        }
    }

    // ----------------------------------------------------------------
    public void up()
    {
        if (freader == null || freader.length() <= 0)
            return;

        JScrollBar vbar = Scroll.getVerticalScrollBar();
        FontMetrics fm = getFontMetrics(getFont());
        int height = fm.getHeight();

        // While the bar is above 0, this scrolls one font line up within the loaded text, with the
        // step cut short at 0. Only after that does it move the page one line back in the file.
        if (Vpos > 0)
        {
            if (Vpos < height)
                Vpos = 0;
            else
                Vpos -= height;

            vbar.setValue(Vpos);
            return;
        }

        if (Rows == null || Rows[0] <= 0)
            return;

        try
        {
            // The bottom of the text is removed from the start of the next-to-last line. Rows then
            // shifts right one slot, and the line before the old first one is read backward,
            // inserted at the top, and its start stored in Rows[0].
            replaceRange(null, getLineStartOffset(getLineCount() - 2), getLineEndOffset(getLineCount() - 1));
        }
        catch (BadLocationException exc)
        {
        }

        for (int i = Rows.length - 1; i > 0; i--)
        {
            Rows[i] = Rows[i - 1];
        }

        try
        {
            String str = freader.gets(Rows[0], false);
            insert(str, 0);
            Rows[0] = freader.tell();
        }
        catch (IOException exc)
        {
            GMLview.warning("GMLtextArea.down");
        }
    }

    // ----------------------------------------------------------------
    public void left()
    {
        JScrollBar hbar = Scroll.getHorizontalScrollBar();
        FontMetrics fm = getFontMetrics(getFont());
        // The step is the font's line height. Unlike the vertical moves, this works in both modes
        // and is clamped at 0; paint() then holds the bar at Hpos.
        int width = fm.getHeight();

        if (Hpos > 0)
        {
            if (Hpos < width)
                Hpos = 0;
            else
                Hpos -= width;

            hbar.setValue(Hpos);
        }
    }

    // ----------------------------------------------------------------
    public void right()
    {
        JScrollBar hbar = Scroll.getHorizontalScrollBar();
        FontMetrics fm = getFontMetrics(getFont());
        int width = fm.getHeight();
        // Hpos is clamped at the bar's largest value, which is its maximum minus the visible
        // amount.
        int max = hbar.getMaximum() - hbar.getVisibleAmount();

        if (Hpos < max)
        {
            if (max - Hpos < width)
                Hpos = max;
            else
                Hpos += width;

            hbar.setValue(Hpos);
        }
    }
}
