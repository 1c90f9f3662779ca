/*
 * Draws a tree of GMLobject nodes into an offscreen image and shows that image on a Swing panel.
 * When there is no image, or its size differs from the panel's, paint makes a new one and renders
 * the root through gml, which sets the background and the document-to-pixel scaling. scan then
 * walks a node's child list, and do_scan sends each object node to a handler picked by its key.
 * Container handlers derive a GMLgc from the current one, scan their children with it and restore
 * it afterwards, while shape handlers draw one shape each. Nested panels are hidden child
 * components drawn into the parent's graphics at their own offset, named threads live in a table
 * that clear closes, and load fetches more markup from a URL and scans it into the same image.
 */
package org.gardevia.luagml;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.batik.parser.AWTPathProducer;
import org.apache.batik.parser.AWTPolygonProducer;
import org.apache.batik.parser.AWTPolylineProducer;
import org.gardevia.luagml.parser.GMLlexer;
import org.apache.batik.parser.ParseException;

public class GMLpanel extends JPanel implements Scanner
{
    /**
     * Node this panel renders; it stays null unless its key matches what the constructor expects
     * (gml at top level, panel when nested).
     */
    private GMLobject Root;
    /**
     * Cached rendering of the whole document; paint reuses it until the panel size changes, and
     * restart sets it to null to force a full re-render.
     */
    private BufferedImage Bimg;
    /**
     * Graphics of Bimg, disposed in paint before a new image replaces it; gml always clears
     * through it.
     */
    private Graphics2D G2;
    /**
     * Maps panel pixels back to document units; gml sets it to the inverse of the scaling it
     * applies, e.g. a scale of 2 gives 0.5.
     */
    private AffineTransform transform;

    /**
     * Set only for the top-level panel; its height is taken off Height after scaling.
     */
    private JMenuBar menuBar;
    /**
     * Pixel offset at which a nested panel's image is drawn in its parent, zero at top level; e.g.
     * a parent ratio of 2 and x=10 give Sx=20.
     */
    private double Sx;
    private double Sy;
    /**
     * Document size from the root's w and h, or the panel's pixel size when those are absent; it
     * is the default extent for shapes and the base of every scale ratio.
     */
    private float Width;
    private float Height;
    /**
     * Below 1, paint draws a nested panel's image with a SRC_OVER composite of this value.
     */
    private double Alpha;  // alpha channel or opacity
    private Rectangle2D viewBox;

    /**
     * Running threads keyed by name; a new thread with a used name closes the old one first, and
     * clear and gml close them all.
     */
    private Hashtable<String, GMLthread> Threads;

    /**
     * Current indentation depth of trace output.
     */
    private int TraceLevel = 0;

    /**
     * Top-level panel bound to a menu bar; with no layout manager, Swing leaves nested panels at
     * the size the second constructor gives them.
     */
    GMLpanel(GMLobject lobject, JMenuBar mbar)
    {
	Root = null;
	Bimg = null;
	G2 = null;
	transform = new AffineTransform();

	menuBar = null;
	Sx = 0;
	Sy = 0;
	Width = 0;
	Height = 0;
	Alpha = 1.;
	viewBox = new Rectangle2D.Float();

	Threads = new Hashtable<String, GMLthread>();

	TraceLevel = 0;

	menuBar = mbar;
	setLayout(null);
	// The root is kept only when its key is gml.
	if (GMLkeys.GML == GMLview.Keys.value(lobject.key_))
	    Root = lobject;
    }

    /**
     * Nested panel whose pixel size is its document size times the parent's ratio; e.g. w=100,
     * h=50, sx=2, sy=1.5 give a 200x75 panel.
     */
    GMLpanel(GMLobject lobject, float x, float y, float w, float h, double sx, double sy, double alpha)
    {
	Root = null;
	Bimg = null;
	G2 = null;
	transform = new AffineTransform();

	menuBar = null;
	Sx = 0;
	Sy = 0;
	Width = 0;
	Height = 0;
	Alpha = 1.;
	viewBox = new Rectangle2D.Float();

	Threads = new Hashtable<String, GMLthread>();

	TraceLevel = 0;

	Width = w;
	Height = h;
	setLayout(null);
	// A nested panel keeps its node as root only when the key is panel.
	if (GMLkeys.PANEL == GMLview.Keys.value(lobject.key_))
	    Root = lobject;
	// The int casts truncate, so 100*1.25=125.0 stays 125 but 33*1.5=49.5 becomes 49.
	setSize((int)(sx*w),(int)(sy*h));
	Sx = sx * x;
	Sy = sy * y;
	Alpha = alpha;
    }

    /**
     * Dropping the image makes the next paint rerun gml on the root, which rebuilds threads and
     * nested panels.
     */
    public void restart()
    {
	GMLview.clear();
	Bimg = null;
	repaint();
    }

    /**
     * Synchronized on the panel, as are clear and the child helpers, so a re-render and child
     * removal do not interleave.
     */
    public synchronized void paint(Graphics g)
    {
	Dimension size = getSize();
	GMLview.debug("PAINT: name="+getName()+", key="+Root.key_+", w="+size.width+", h="+size.height);
        // A zero or negative size cannot back an image, so nothing is drawn until the panel has an
        // area.
        if (0 >= size.width || 0 >= size.height)
            return;
	if (null == Bimg
	    || Bimg.getWidth() != size.width
	    || Bimg.getHeight() != size.height)
	{
	    // Old graphics are released before the new image replaces them.
	    if (null != G2)
		G2.dispose();
            // Threads and nested panels from the previous render are dropped because rendering the
            // root creates them again.
            clear();
	    GraphicsConfiguration gc = getGraphicsConfiguration();
	    Bimg = gc.createCompatibleImage(size.width, size.height);
	    G2 = Bimg.createGraphics();
	    // Only this branch runs the document, so a plain repaint just blits the cached image.
	    gml(G2, Root);
	    validate();
	}
	// A nested panel receives its parent's graphics already moved by the parent's offset, so it
	// adds only its own Sx, Sy here.
	if (getParent() instanceof GMLpanel)
	{
	    Graphics2D g2d = (Graphics2D)g;
	    GMLview.debug("PAINT panel");
	    if (Alpha < 1.)
	    {
		Composite save = g2d.getComposite();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)Alpha));
		g2d.drawImage(Bimg, new AffineTransform(1, 0, 0, 1, Sx, Sy), null);
		g2d.setComposite(save);
	    } else
	    {
		g2d.drawImage(Bimg, new AffineTransform(1, 0, 0, 1, Sx, Sy), null);
	    }
	} else
	{
	    // A top-level panel draws its image at its own origin.
	    g.drawImage(Bimg, 0, 0, this);
	}
	// Nested panels are placed from this panel's origin.
	Graphics2D moved = (Graphics2D)g.create();
	moved.translate(Sx, Sy);
	childs_repaint(moved);
	moved.dispose();
	GMLview.debug("... PAINT: name="+getName()+", key="+Root.key_);
    }

    public BufferedImage getBimg()
    {
	return Bimg;
    }
    public AffineTransform getTransform()
    {
	return transform;
    }

    public void clear()
    {
	clear(Root);
    }
    /**
     * Threads are closed before child panels are removed; both are rebuilt the next time the
     * document renders.
     */
    private synchronized void clear(GMLobject node)
    {
	threads_remove();
	childs_remove();
    }
    
    private void threads_remove()
    {
	// Each stored thread is closed before the table is emptied.
	Enumeration<GMLthread> e = Threads.elements();
	while (e.hasMoreElements())
	    e.nextElement().close();
	Threads.clear();
    }
    private void childs_remove()
    {
	// Index 0 is taken each round because remove shifts the remaining components down; each nested
	// panel is cleared first so its own threads are closed as well.
	while (0 < getComponentCount())
	{
	    Component c = getComponent(0);
	    if (c instanceof GMLpanel)
		((GMLpanel)c).clear();
	    remove(c);
	}
    }
    /**
     * Removes the first nested panel whose name matches, which lets a panel node with the same
     * name replace the earlier one.
     */
    private synchronized void child_remove(String name)
    {
	int n = getComponentCount();
	for (int i = 0; i < n; i++)
	{
	    Component c = getComponent(i);
	    if (c instanceof GMLpanel)
	    {
		GMLpanel p = (GMLpanel)c;
		// The == test matches when both names are null; equals covers equal non-null strings.
		if (p.getName() == name
		    || (null != name
			&& name.equals(p.getName())))
		{
		    remove(p);
		    break;
		} 
	    } 
	}
    }
    /**
     * Nested panels are updated with the graphics handed in, moved by this panel's own offset, so
     * they appear inside this panel's image.
     * Other components only schedule their own repaint.
     */
    private synchronized void childs_repaint(Graphics g)
    {
	int n = getComponentCount();
	for (int i = 0; i < n; i++)
	{
	    Component c = getComponent(i);
	    if (c instanceof GMLpanel)
		c.update(g);
	    else
		c.repaint();
	}
    }

    /**
     * With a positive level the line prints at the current depth before going deeper, and with a
     * negative level the depth drops first, so an opening line and its closing line align; e.g. at
     * depth 2, trace(1) prints 2 indents and leaves 3, then trace(-1) prints 2 indents and leaves
     * 2.
     */
    private void trace(int lev, String msg)
    {
	int n;
	String indent = "GMLpanel.trace: ";
	if (lev > 0)
	    n = TraceLevel;
	else
	    n = TraceLevel + lev;
	for (int i = 0; i < n; i++)
	    indent += "    ";
	GMLview.debug(indent + msg);
        TraceLevel += lev;
    }

    /**
     * Renders a gml node: reads its size, clears earlier state, paints the background, sets the
     * scaling, then scans its children.
     */
    private void gml(Graphics2D g, GMLobject node)
    {
        GMLview.strValue(node, "start", null);
        // Width and Height default to 0 to tell whether w and h were given, while the local w and
        // h default to the panel size for the view box.
        Width = GMLview.floatValue(node, "w", 0.f);
        Height = GMLview.floatValue(node, "h", 0.f);
	boolean max = GMLview.boolValue(node, "maximizable", false);
	float x = GMLview.floatValue(node, "x", 0.f);
	float y = GMLview.floatValue(node, "y", 0.f);
	float w = GMLview.floatValue(node, "w", getWidth());
	float h = GMLview.floatValue(node, "h", getHeight());
	viewBox.setRect(x, y, w, h);

	// Rerunning a gml node recreates its threads and panels, so the old ones go first.
	threads_remove();
        childs_remove();

	// The whole offscreen image is cleared through G2, whatever graphics was passed in.
	G2.clearRect(0, 0, getSize().width, getSize().height);

	// A pixmap is tiled over the panel; without one a color is used, white by default.
	ImageIcon icon = GMLview.iconValue(node, "pixmap", null);
	if (null == icon)
	{
	    Color color = GMLview.colorValue(node, "color", Color.white);
	    if (color != null)
	    {
		g.setBackground(color);
		g.clearRect(0, 0, getWidth(), getHeight());
	    }
	} else
	{
	    int width = icon.getIconWidth();
	    int height = icon.getIconHeight();
	    if (width > 0 && height > 0)
	    {
		// The icon is copied into an ARGB BufferedImage because TexturePaint takes a
		// BufferedImage.
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D bi_g2d = bi.createGraphics();
		bi_g2d.drawImage(icon.getImage(), 0, 0, this);
		Rectangle bounds = new Rectangle(0, 0, width, height);
		g.setPaint(new TexturePaint(bi,bounds));
		g.fill(new Rectangle(0,0,getWidth(),getHeight()));
	    } else
	    {
		GMLview.warning("GMLpanel.gml: Can't load pixmap "+icon.toString()+": width ="+width+", height = "+height);
	    }
	}
	g.setColor(Color.black);
	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
	// With a 400x300 panel and a 200x100 document, sx=2 and sy=3; maximizable stretches by 2x3,
	// otherwise the smaller ratio 2 is used on both axes and the drawing is centred vertically by
	// (300-2*100)/2=50 pixels.
	double sx = 1.;
	double sy = 1.;
	// Without a document width, Width takes the panel width so the ratio stays 1; height works the
	// same way.
	if (Width > 0)
	    sx = (double)getWidth()/Width;
	else
	    Width = getWidth();
	if (Height > 0)
	    sy = (double)getHeight()/Height;
	else
	    Height = getHeight();
	GMLview.debug("GMLpanel.gml: Width="+Width+", Height="+Height+", sx="+sx+", sy="+sy);
	// At a ratio of exactly 1 on both axes no transform is applied and the transform field keeps
	// its previous value.
	if (sx != 1 || sy != 1)
	{
	    if (max)
	    {
		g.scale(sx, sy);
		transform.setToScale(1./sx, 1./sy);
	    } else
	    {
		if (sx > sy)
		    g.transform(transform(sy, sy, (getWidth()-sy*Width)/2., 0.));
		else
		    g.transform(transform(sx, sx, 0., (getHeight()-sx*Height)/2.));
	    }
	}
	GMLview.debug("GMLpanel.gml: sx="+sx+", sy="+sy);
	// The menu bar's height is removed from the document height that later shapes use as their
	// default extent.
	if (null != menuBar)
	    Height -= menuBar.getHeight();
	// The children are scanned with a context built on this graphics and the gml node.
	scan(new GMLgc(g, node, this), g, node);
    }

    /**
     * Returns the scale-and-offset transform and stores its inverse in the field; a zero scale
     * cannot be inverted, so that case is only logged and the field keeps its old value.
     */
    private AffineTransform transform(double mx, double my, double dx, double dy)
    {
	AffineTransform save = new AffineTransform(mx, 0, 0, my, dx, dy);
	try {
	    transform.setTransform(save.createInverse());
	} catch(Exception e)
	{
	    GMLview.debug("GMLpanel.transform: "+e);
	}
	return save;
    }

    /**
     * A node's children sit in a list that starts at its value_ and is chained through next_; a
     * null node draws nothing.
     */
    public void scan(GMLgc gc, Graphics2D g, GMLobject node)
    {
        if (null == node)
            return;
    	node = (GMLobject)node.value_;
        while (null != node)
        {
            do_scan(gc, g, node);
	    node = node.next_;
        }
    }
    public void do_scan(GMLgc gc, Graphics2D g, GMLobject node)
    {
	// only object nodes are drawn; an unnamed function node runs as a Lua script
	if (node.type_ != 3)
        {
	    if (node.key_.length() == 0
		&& node.type_ == 6)
	    {
		lua(gc, g, node);
	    }
            return;
        }
	// A level of 0 logs the key at the current depth without changing it.
	trace(0, node.key_);
        // Menu, menubar, comment and unknown keys are skipped; a nested gml key reruns gml, which
        // clears threads and panels and resets Width and Height.
        switch (GMLview.Keys.value(node.key_))
        {
        case GMLkeys.GML:
	    gml(g, node);
            break;
        case GMLkeys.CLIP:
            clip(gc, node);
            break;
        case GMLkeys.PEN:
            pen(gc, node);
            break;
        case GMLkeys.BRUSH:
            brush(gc, node);
            break;
        case GMLkeys.LINE:
	    line(gc, node);
            break;
        case GMLkeys.RECT:
            rect(gc, node);
            break;
	case GMLkeys.G:
	    g(gc, node);
	    break;
        case GMLkeys.IMAGE:
            image(g, node);
            break;
        case GMLkeys.TEXT:
            text(gc, node);
            break;
	case GMLkeys.FONT:
	    font(gc, node);
	    break;
	case GMLkeys.TRANSLATE:
	    translate(gc, node);
	    break;
	case GMLkeys.ROTATE:
	    rotate(gc, node);
	    break;
	case GMLkeys.SCALE:
	    scale(gc, node);
	    break;
	case GMLkeys.ELLIPSE:
	    ellipse(gc, node);
	    break;
	case GMLkeys.CIRCLE:
	    circle(gc, node);
	    break;
	case GMLkeys.ARC:
	    arc(gc, node);
	    break;
	case GMLkeys.BLEND:
	    blend(gc, node);
	    break;
	case GMLkeys.AXIS:
	    axis(g, node);
	    break;
	case GMLkeys.SHEAR:
	    shear(gc, node);
	    break;
	case GMLkeys.INCLUDE:
	    include(gc, g, node);
	    break;
	case GMLkeys.THREAD:
	    thread(gc, node);
	    break;
	case GMLkeys.PANEL:
	    panel(gc, node);
	    break;
	case GMLkeys.GRID:
	    grid(g, node);
	    break;
	case GMLkeys.FRAME:
	    frame(gc, g, node);
	    break;
	case GMLkeys.MENU: break;
	case GMLkeys.MENUBAR: break;
	case GMLkeys.KEY:
	    key(gc, node);
	    break;
	case GMLkeys.COMMENT: break;
	case GMLkeys.REPEAT:
	    repeat(gc, g, node);
	    break;
	case GMLkeys.IF:
	    ifthen(gc, g, node);
	    break;
	case GMLkeys.PATH:
	    path(gc, node);
	    break;
	case GMLkeys.POLYLINE:
	    polyline(gc, node);
	    break;
	case GMLkeys.POLYGON:
	    polygon(gc, node);
	    break;
	default:
	    break;
        }
    }

    /**
     * The constructor does the work, and the object is not kept.
     */
    private void lua(GMLgc gc, Graphics2D g, GMLobject node)
    {
	new GMLscript(gc, g, node, this);
    }

    /**
     * Same pattern as the other container handlers: a derived context gets the setting, the
     * children are scanned with its graphics, and restore gives later siblings the outer state
     * back; -1 marks a width that was not given.
     */
    private void pen(GMLgc gc, GMLobject node)
    {
        int width = GMLview.intValue(node,"w",-1);
        Color color = GMLview.colorValue(node,"color",null);
	GMLgc agc = new GMLgc(gc, node);
	agc.pen(width, color);
	trace(1, "SCAN pen");
        scan(agc, agc.g2d, node);
	trace(-1, "... SCAN pen");
	agc.restore();
    }

    /**
     * Paint is chosen in order: a loadable pixmap as a texture, then a gradient when both color1
     * and color2 exist, then plain color, and null when none applies.
     */
    private void brush(GMLgc gc, GMLobject node)
    {
	Paint paint = null;
	GMLgc agc = new GMLgc(gc, node);
	ImageIcon icon = GMLview.iconValue(node, "pixmap", null);
	if (null != icon)
	{
	    int width = icon.getIconWidth();
	    int height = icon.getIconHeight();
	    if (width > 0 && height > 0)
	    {
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D bi_g2d = bi.createGraphics();
		bi_g2d.drawImage(icon.getImage(), 0, 0, this);
		Rectangle bounds = new Rectangle(0, 0, width, height);
		paint = new TexturePaint(bi,bounds);
	    } else
	    {
		GMLview.warning("GMLpanel.brush: can't load pixmap "+icon.toString()+": w ="+width+", h = "+height);
	    }
	}
	if (null == paint)
	{
	    Color color1 = GMLview.colorValue(node,"color1",null);
	    Color color2 = GMLview.colorValue(node,"color2",null);
	    if (null != color1 && null != color2)
	    {
		float x1 = GMLview.floatValue(node,"x1",0.f);
		float y1 = GMLview.floatValue(node,"y1",0.f);
		// The default gradient runs from the document's top left to (Width-1, Height-1), e.g. 0,0
		// to 199,99 for a 200x100 document.
		float x2 = GMLview.floatValue(node,"x2",(float)(Width-1.));
		float y2 = GMLview.floatValue(node,"y2",(float)(Height-1.));
		boolean cyclic = GMLview.boolValue(node,"cyclic",true);
		paint = new GradientPaint(x1, y1, color1, x2, y2, color2, cyclic);
	    }
	}
	if (null == paint)
	{
	    paint = GMLview.colorValue(node,"color",null);
	}
	agc.brush(paint);
	trace(1, "SCAN brush");
        scan(agc, agc.g2d, node);
	trace(-1, "... SCAN brush");
	agc.restore();
    }

    /**
     * Clip values are whole pixels in current coordinates; the defaults are the panel's pixel
     * bounds, not the document size.
     */
    private void clip(GMLgc gc, GMLobject node)
    {
	Rectangle r = getBounds();
        int x = GMLview.intValue(node,"x",0);
	int y = GMLview.intValue(node,"y",0);
	int w = GMLview.intValue(node,"w",r.width);
	int h = GMLview.intValue(node,"h",r.height);
	GMLgc agc = new GMLgc(gc, node);
	agc.clip(new Rectangle(x,y,w,h));
	trace(1, "SCAN clip");
        scan(agc, agc.g2d, node);
	trace(-1, "... SCAN clip");
        agc.restore();
    }

    /**
     * The style defaults to plain, the size to 0 and the name to null, all handed to the context
     * as they are.
     */
    private void font(GMLgc gc, GMLobject node)
    {
	String name = GMLview.strValue(node,"font-name",null);
	int size = GMLview.intValue(node,"font-size",0);
	String style = GMLview.strValue(node,"font-style","plain");
	GMLgc agc = new GMLgc(gc, node);
	agc.font(name, style, size);
	trace(1, "SCAN font");
        scan(agc, agc.g2d, node);
	trace(-1, "... SCAN font");
        agc.restore();
    }

    /**
     * Groups children in a context bounded by the document rectangle 0,0,Width,Height.
     */
    private void g(GMLgc gc, GMLobject node)
    {
	GMLgc agc = new GMLgc(gc, node, new Rectangle2D.Float(0,0,Width,Height));
	trace(1, "SCAN g");
	scan(agc, agc.g2d, node);
	trace(-1, "... SCAN g");
	agc.restore();
    }

    private void translate(GMLgc gc, GMLobject node)
    {
	int x = GMLview.intValue(node,"x",0);
	int y = GMLview.intValue(node,"y",0);
	GMLgc agc = new GMLgc(gc, node);
	agc.translate(x, y);
	trace(1, "SCAN translate");
        scan(agc, agc.g2d, node);
	trace(-1, "... SCAN translate");
	agc.restore();
    }

    /**
     * The angle is given in degrees and turned into radians around x,y, e.g. 90 becomes π/2.
     */
    private void rotate(GMLgc gc, GMLobject node)
    {
	double a = GMLview.doubleValue(node,"a",0.);
	int x = GMLview.intValue(node,"x",0);
	int y = GMLview.intValue(node,"y",0);
	GMLgc agc = new GMLgc(gc, node);
	agc.rotate(a*Math.PI/180, x, y);
	trace(1, "SCAN rotate");
        scan(agc, agc.g2d, node);
	trace(-1, "... SCAN rotate");
	agc.restore();
    }

    private void scale(GMLgc gc, GMLobject node)
    {
	double sx = GMLview.doubleValue(node,"sx",1.);
	double sy = GMLview.doubleValue(node,"sy",1.);
	GMLgc agc = new GMLgc(gc, node);
	agc.scale(sx, sy);
	trace(1, "SCAN scale");
        scan(agc, agc.g2d, node);
	trace(-1, "... SCAN scale");
	agc.restore();
    }

    /**
     * Shear factors of 1 or more are replaced by 0, while negative ones are passed through.
     */
    private void shear(GMLgc gc, GMLobject node)
    {
	double sx = GMLview.doubleValue(node,"sx",0.);
	double sy = GMLview.doubleValue(node,"sy",0.);
	if (sx >= 1.0) sx = 0.;
	if (sy >= 1.0) sy = 0.;
	GMLgc agc = new GMLgc(gc, node);
	agc.shear(sx, sy);
	trace(1, "SCAN shear");
        scan(agc, agc.g2d, node);
	trace(-1, "... SCAN shear");
	agc.restore();
    }

    private void blend(GMLgc gc, GMLobject node)
    {
	// The default alpha of 0 draws the children fully transparent; AlphaComposite.getInstance
	// throws for values outside 0 to 1.
	double alpha = GMLview.doubleValue(node,"alpha",0.);
	GMLgc agc = new GMLgc(gc, node);
	agc.composite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)alpha));
	trace(1, "SCAN blend");
        scan(agc, agc.g2d, node);
	trace(-1, "... SCAN blend");
	agc.restore();
    }

    /**
     * Threads without a name all share the name noname, so each such thread replaces the previous
     * one.
     */
    private void thread(GMLgc gc, GMLobject node)
    {
	int sleep = GMLview.intValue(node,"sleep",-1);
	String name = GMLview.strValue(node,"name","noname");
        GMLthread thread =  Threads.remove(name);
	if (null != thread)
	    thread.close();
	thread = new GMLthread(gc, node, sleep, name, this);
	Threads.put(name, thread);
	thread.start();
    }

    /**
     * Adds a hidden nested panel whose x, y, w, h are in this document's units; it is scaled by
     * this panel's pixel-to-document ratio and then drawn by childs_repaint instead of by Swing.
     */
    private void panel(GMLgc gc, GMLobject node)
    {
	Rectangle r = getBounds();
	int x = GMLview.intValue(node,"x",0);
	int y = GMLview.intValue(node,"y",0);
	int w = GMLview.intValue(node,"w",r.width);
	int h = GMLview.intValue(node,"h",r.height);
	String name = GMLview.strValue(node,"name",null);
	Color color = GMLview.colorValue(node,"color",Color.white);
	double alpha = GMLview.doubleValue(node,"alpha",1.);

	// A panel that already has this name is removed first, so running the node again replaces it.
	child_remove(name);
	double sx = 1., sy = 1.;
	if (Width > 0)
	    sx = (double)getWidth()/Width;
 	if (Height > 0)
	    sy = (double)getHeight()/Height;
	GMLpanel panel = new GMLpanel(node, x, y, w, h, sx, sy, alpha);
	panel.setName(name);
	panel.setBackground(color);
	panel.setVisible(false);
	add(panel);
    }

    /**
     * Binds a key stroke to an action that runs the node; the name is both the stroke text and the
     * action key, so binding the same name again replaces the action.
     */
    private void key(GMLgc gc, GMLobject node)
    {
	String name = GMLview.strValue(node,"name",null);
	// getKeyStroke returns null for text it cannot parse, which is reported and skipped.
	KeyStroke stroke = KeyStroke.getKeyStroke(name);
	if (stroke == null)
	{
	    GMLview.warning("Unknown key format <"+name+">");
	    return;
	}
	GMLaction action = new GMLaction(gc, node, this);
	// WHEN_IN_FOCUSED_WINDOW fires the key while any part of the window has focus.
	InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
	imap.put(stroke, name);
        getActionMap().put(name, action);
    }
   
    /**
     * The work is done by the constructor; the object is not kept.
     */
    private void repeat(GMLgc gc, Graphics2D g, GMLobject node)
    {
	new GMLrepeat(gc, g, node, this);
    }

    private void ifthen(GMLgc gc, Graphics2D g, GMLobject node)
    {
	new GMLif(gc, g, node, this);
    }

    /**
     * With window set, a GMLwindow is created and added to GMLview.Windows; otherwise an internal
     * frame, modal by default, is created and shown after the loops, which only log the titles and
     * action keys of the desktop's frames and of internal frames on the glass pane.
     */
    private void frame(GMLgc gc, Graphics2D g, GMLobject node)
    {
	boolean isWindow = GMLview.boolValue(node,"window",false);
	boolean isModal = GMLview.boolValue(node,"modal",true);
	if (isWindow)
	{
	    GMLview.Windows.add(new GMLwindow(gc, g, node, this));
	} else
	{
	    GMLframe frame = new GMLframe(gc, g, node, this, isModal);
	    int i,k;

	    // main Desktop frames
	    JInternalFrame[] frames = GMLview.Desktop.getAllFrames();
	    for(i = 0; i < frames.length; i++)
	    {
		GMLview.debug("GMLpanel.frame: frame ["+i+"]="+frames[i].getTitle());
		Object[] keys = frames[i].getActionMap().keys();
		if (null != keys)
		    for (k = 0; k < keys.length; k++)
			GMLview.debug("GMLpanel.frame: key ["+k+"]="+keys[k]);
	    }
	    Component[] components = GMLview.Glass.getComponents();
	    for(i = 0; i < components.length; i++)
	    {
		if (!(components[i] instanceof JInternalFrame)) continue;
		JInternalFrame jframe = (JInternalFrame)components[i];
		GMLview.debug("GMLpanel.frame: modal_frame ["+i+"]="+jframe.getTitle());
		Object[] keys = jframe.getActionMap().keys();
		if (null != keys)
		    for (k = 0; k < keys.length; k++)
			GMLview.debug("GMLpanel.frame: key ["+k+"]="+keys[k]);
	    }
	    frame.setVisible(true);
	}
    }

    /**
     * The default end point is the panel's pixel width and height, not the document size.
     */
    private void line(GMLgc gc, GMLobject node)
    {
	Rectangle r = getBounds();
        float x1 = GMLview.floatValue(node,"x1",0f);
        float y1 = GMLview.floatValue(node,"y1",0f);
        float x2 = GMLview.floatValue(node,"x2",(float)r.width);
        float y2 = GMLview.floatValue(node,"y2",(float)r.height);
        float width = GMLview.floatValue(node,"width",-1f);
        Color color = GMLview.colorValue(node,"color",null);
        GMLgc agc = new GMLgc(gc, node, new Line2D.Float(x1, y1, x2, y2));
	agc.pen(width, color);
	agc.draw();
	agc.restore();
    }

    /**
     * The default size stops one unit short of the document size, e.g. 0..199 across a 200-wide
     * document.
     */
    private void rect(GMLgc gc, GMLobject node)
    {
	float x = GMLview.floatValue(node,"x",0f);
	float y = GMLview.floatValue(node,"y",0f);
	float w = GMLview.floatValue(node,"w",(float)(Width-1.));
	float h = GMLview.floatValue(node,"h",(float)(Height-1.));
	float width = GMLview.floatValue(node,"width",-1f);
	String border = GMLview.strValue(node,"border",null);
	int b = 1;
	int t = 0;
	Color color = GMLview.colorValue(node,"color",null);
	if (null != border)
	{
	    if (border.equals("raised"))
	    {
		b = 0;
		t = 1;
	    } else if (border.equals("sunken"))
	    {
		t = 0;
	    }
	}
	GMLgc agc = new GMLgc(gc, node, new Rectangle2D.Float(x, y, w, h));
	agc.pen(width, color);
	agc.draw();
	agc.restore();
    }

    /**
     * When rx and ry are both given and not negative, cx, cy is the centre, e.g. cx=50, cy=40,
     * rx=20, ry=10 give the box 30,30,40,20; otherwise x, y, w, h give the box.
     */
    private void ellipse(GMLgc gc, GMLobject node)
    {
	float width = GMLview.floatValue(node,"width",-1f);
	Color color = GMLview.colorValue(node,"color",null);
	float a = GMLview.floatValue(node,"rx",-1f);
	float b = GMLview.floatValue(node,"ry",-1f);
	float u = GMLview.floatValue(node,"cx",0f);
	float v = GMLview.floatValue(node,"cy",0.f);
	Ellipse2D.Float ellipse;
	if (a < 0 || b < 0)
	{
	    float x = GMLview.floatValue(node,"x",0f);
	    float y = GMLview.floatValue(node,"y",0f);
	    float w = GMLview.floatValue(node,"w",(float)(Width-1.));
	    float h = GMLview.floatValue(node,"h",(float)(Height-1.));
	    ellipse = new Ellipse2D.Float(x, y, w, h);
	} else
	{
	    ellipse = new Ellipse2D.Float(u - a, v - b, 2*a, 2*b);
	}
	GMLgc agc = new GMLgc(gc, node, ellipse);
	agc.pen(width, color);
	agc.draw();
	agc.restore();
    }

    /**
     * r defaults to 0; cx=10, cy=10, r=5 give the box 5,5,10,10.
     */
    private void circle(GMLgc gc, GMLobject node)
    {
	float width = GMLview.floatValue(node,"width",-1f);
	Color color = GMLview.colorValue(node,"color",null);
	float u = GMLview.floatValue(node,"cx",0.f);
	float v = GMLview.floatValue(node,"cy",0.f);
	float r = GMLview.floatValue(node,"r",0f);
	GMLgc agc = new GMLgc(gc, node, new Ellipse2D.Float(u - r, v - r, 2*r, 2*r));
	agc.pen(width, color);
	agc.draw();
	agc.restore();
    }

    /**
     * start and extent are in degrees; any type other than chord or open is drawn as pie.
     */
    private void arc(GMLgc gc, GMLobject node)
    {
	float x = GMLview.floatValue(node,"x",0f);
	float y = GMLview.floatValue(node,"y",0f);
	float w = GMLview.floatValue(node,"w",(float)(Width-1.));
	float h = GMLview.floatValue(node,"h",(float)(Height-1.));
	float start = GMLview.floatValue(node,"start",0f);
	float ang = GMLview.floatValue(node,"extent",0f);
	String type = GMLview.strValue(node,"type","pie");
	float width = GMLview.floatValue(node,"width",-1f);
	int t = Arc2D.PIE;
	if (type.equals("chord"))
	    t = Arc2D.CHORD;
	else if (type.equals("open"))
	    t = Arc2D.OPEN;
	Color color = GMLview.colorValue(node,"color",null);
	GMLgc agc = new GMLgc(gc, node, new Arc2D.Float(x,y,w,h,start,ang,t));
	agc.pen(width, color);
	agc.draw();
	agc.restore();
    }

    /**
     * Parses SVG path data with Batik; evenodd is the default fill rule and nonzero the only other
     * one. A missing d returns before trace, and a parse error is caught before the closing trace,
     * so the trace depth stays balanced.
     */
    private void path(GMLgc gc, GMLobject node)
    {
	String s = GMLview.strValue(node,"d",null);
	String rule = GMLview.strValue(node,"fill-rule","evenodd");
	int fillRule = GeneralPath.WIND_EVEN_ODD;
	if (rule.equals("nonzero"))
	    fillRule = GeneralPath.WIND_NON_ZERO;       
        if (null == s)
	    return;
	trace(1, "SCAN path");
	try
	{
	    Shape shape = AWTPathProducer.createShape(new StringReader(s), fillRule);
	    GMLgc agc = new GMLgc(gc, node, shape);
	    agc.draw();
	    agc.restore();
	} catch (ParseException ex)
	{
	    GMLview.warning("GMLpanel.path: ParseError: "+ex.getMessage()+" at line "+ex.getLineNumber());
	} catch (IOException ex)
	{
	    GMLview.error("GMLpanel.path: IOException");
	}
	trace(-1, "... SCAN path");
    }

    /**
     * Parses an SVG points list into an open polyline with the same fill-rule and error handling
     * as path.
     */
    private void polyline(GMLgc gc, GMLobject node)
    {
	String s = GMLview.strValue(node,"points",null);
	String rule = GMLview.strValue(node,"fill-rule","evenodd");
	int fillRule = GeneralPath.WIND_EVEN_ODD;
	if (rule.equals("nonzero"))
	    fillRule = GeneralPath.WIND_NON_ZERO;
        if (null == s)
	    return;
	trace(1, "SCAN polyline");
	try
	{
	    GMLgc agc = new GMLgc(gc, node, AWTPolylineProducer.createShape(new StringReader(s), fillRule));
	    agc.draw();
	    agc.restore();
	} catch (ParseException ex)
	{
	    GMLview.warning("GMLpanel.polyline: ParseError: "+ex.getMessage()+" at line "+ex.getLineNumber());
	} catch (IOException ex)
	{
	    GMLview.error("GMLpanel.polyline: IOException");
	}
	trace(-1, "... SCAN polyline");
    }

    /**
     * Parses an SVG points list into a closed polygon, handled like polyline.
     */
    private void polygon(GMLgc gc, GMLobject node)
    {
	String s = GMLview.strValue(node,"points",null);
	String rule = GMLview.strValue(node,"fill-rule","evenodd");
	int fillRule = GeneralPath.WIND_EVEN_ODD;
	if (rule.equals("nonzero"))
	    fillRule = GeneralPath.WIND_NON_ZERO;
        if (null == s)
	    return;
	trace(1, "SCAN polygon");
	try
	{
	    GMLgc agc = new GMLgc(gc, node, AWTPolygonProducer.createShape(new StringReader(s), fillRule));
	    agc.draw();
	    agc.restore();
	} catch (ParseException ex)
	{
	    GMLview.warning("GMLpanel.polygon: ParseError: "+ex.getMessage()+" at line "+ex.getLineNumber());
	} catch (IOException ex)
	{
	    GMLview.error("GMLpanel.polygon: IOException");
	}
	trace(-1, "... SCAN polygon");
    }

    /**
     * With a charset, the string's bytes in the platform default encoding are decoded again in
     * that charset; an unknown charset is reported and the string kept as it was.
     */
    private void text(GMLgc gc, GMLobject node)
    {
	float x = GMLview.floatValue(node,"x",0f);
	float y = GMLview.floatValue(node,"y",0f);
        String charset = GMLview.strValue(node,"charset",null);
	String s = GMLview.strValue(node,"str","");
	Color color = GMLview.colorValue(node,"color",null);
	try
	{
	    if (null != charset)
		s = new String(s.getBytes(), charset);
	} catch (UnsupportedEncodingException e)
	{
	    GMLview.warning("UnsupportedEncodingException: "+e);
	}
        GMLgc agc = new GMLgc(gc, node, new GMLtext(s, x, y));
	agc.pen(color);
	agc.draw();
	agc.restore();
    }

    /**
     * Draws straight onto g without a derived context, so the current transform and clip apply; a
     * w or h of 0 draws the image at its natural size.
     */
    private void image(Graphics2D g, GMLobject node)
    {
        int x = GMLview.intValue(node,"x",0);
        int y = GMLview.intValue(node,"y",0);
	int width = GMLview.intValue(node,"w",0);
	int height = GMLview.intValue(node,"h",0);
        ImageIcon icon = GMLview.iconValue(node,"name",null);
	if (null != icon)
	{
	    if (width == 0 || height == 0)
	    {
		g.drawImage(icon.getImage(), x, y, this);
	    } else
	    {
		g.drawImage(icon.getImage(), x, y, width, height, this);
	    }
	}
    }

    /**
     * Draws horizontal lines every step from y to y+h, then vertical ones from x to x+w; e.g. x=0,
     * y=0, w=20, h=20, step=10 give three lines each way, at 0, 10 and 20.
     */
    private void grid(Graphics2D g, GMLobject node)
    {
	Paint previous = null;
	float x = GMLview.floatValue(node,"x",0f);
	float y = GMLview.floatValue(node,"y",0f);
	float w = GMLview.floatValue(node,"w",(float)(Width-1.));
	float h = GMLview.floatValue(node,"h",(float)(Height-1.));
        float step = GMLview.floatValue(node,"step",10.f);
        Color color = GMLview.colorValue(node,"color",null);
        // The earlier paint is saved only when a color is set, and restored at the end.
        if (color != null)
        {
            previous = g.getPaint();
	    g.setColor(color);
        }
	float xv;
	for (xv = y; xv <= y+h; xv += step)
	    g.draw(new Line2D.Float(x,xv,x+w,xv));
	for (xv = x; xv <= x+w; xv += step)
	    g.draw(new Line2D.Float(xv,y,xv,y+h));
        if (color != null)
            g.setPaint(previous);
    }

    /**
     * Draws a horizontal axis from -zero to len-zero with ticks every step on both sides of 0 and
     * an arrowhead at the end; with width 1, len=100, zero=20 the line runs -20..80, ticks sit at
     * 0..70 and -10, and the arrow reaches 88.
     */
    private void axis(Graphics2D g, GMLobject node)
    {
	Paint previous = null;
        float len = GMLview.floatValue(node,"len",(float)(Width-1.));
	float zero = GMLview.floatValue(node,"zero",0.f);
	float iv = GMLview.floatValue(node,"step",10.f);
	int width = GMLview.intValue(node,"width",-1);
        Color color = GMLview.colorValue(node,"color",null);
        if (color != null)
        {
            previous = g.getPaint();
	    g.setColor(color);
        }
	// Antialiasing is turned off for the axis and restored afterwards.
	Object hint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
	// Without a width the stroke is left as it is and 1 only sizes the ticks (half-height 2*w) and
	// arrow (length 8*w).
	if (width < 0)
	{
	    int w = 1;
	    g.draw(new Line2D.Float(-zero,0,len-zero,0));
	    for (float v = 0; v < len - zero; v += iv)
		g.draw(new Line2D.Float(v,-(w<<1),v,w<<1));
	    for (float v = -iv; v > -zero; v -= iv)
		g.draw(new Line2D.Float(v,-(w<<1),v,w<<1));
	    int xp[] = { (int)(len-zero), (int)(len-zero), (int)(len-zero+(w<<3)) };
	    int yp[] = { -(w<<1), w<<1, 0 };
	    g.fill(new Polygon(xp, yp, 3));
	} else
	{
	    int w = width;
	    // The current stroke is assumed to be a BasicStroke and is put back after drawing.
	    BasicStroke stroke = (BasicStroke)g.getStroke();
	    g.setStroke(new BasicStroke(width));
	    g.draw(new Line2D.Float(-zero,0,len-zero,0));
	    for (float v = 0; v < len - zero; v += iv)
		g.draw(new Line2D.Float(v,-(w<<1),v,w<<1));
	    for (float v = -iv; v > -zero; v -= iv)
		g.draw(new Line2D.Float(v,-(w<<1),v,w<<1));
	    int xp[] = { (int)(len-zero), (int)(len-zero), (int)(len-zero+(w<<3)) };
	    int yp[] = { -(w<<1), w<<1, 0 };
	    g.fill(new Polygon(xp, yp, 3));
	    g.setStroke(stroke);
	}
	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,hint);
        if (color != null)
            g.setPaint(previous);
    }

    private void include(GMLgc gc, Graphics2D g, GMLobject node)
    {
	new GMLinclude(gc, g, node,this);
    }
    
    /**
     * Fetches markup from src, posting params as the request body when they are not empty, parses
     * it with args and scans it into the offscreen image; parse and I/O errors are only reported.
     */
    public void load(GMLgc gc, Graphics2D g, String src, GMLparams params, GMLargs args)
    {
	GMLview.debug("GMLpanel.load: src=<"+src+">");
	String data = (null == params)? "": params.toString();
	GMLview.debug("GMLpanel.load: data=<"+data+">");
	// Spaces are escaped as %20 so the string can become a URL.
	src = src.replaceAll(" ", "%20");
	try {
	    URL url = GMLutil.url(src);
	    if (null == url)
	    {
		GMLview.warning("GMLpanel.load: src=<"+src+">");
		return;
	    }
	    URLConnection connection = url.openConnection();
	    int n = data.length();
	    if (n > 0)
	    {
		// Output must be enabled before the body can be written, and writing comes before reading
		// the response.
		connection.setDoOutput(true);
		connection.getOutputStream().write(data.getBytes());
	    }
	    GMLlexer lexer = new GMLlexer(connection.getInputStream(), null);
	    lexer.setArgs(args);
	    try {
		GMLobject include = new GMLobject(lexer,null);
		trace(1, "load");
		// Included content is drawn straight into the offscreen image. It uses a new graphics that
		// copies the caller's paint, stroke, clip, font, transform and composite, and the caller's
		// context is pointed at it during the scan; without a caller's context, the document's
		// own one is made on it.
		Graphics2D ig2d = Bimg.createGraphics();
		if (null != g)
		{
		    ig2d.setPaint(g.getPaint());
		    ig2d.setStroke(g.getStroke());
		    ig2d.setClip(g.getClipBounds());
		    ig2d.setFont(g.getFont());
		    ig2d.setTransform(g.getTransform());
		    ig2d.setComposite(g.getComposite());
		}
		// The caller's own graphics is saved and put back after the scan so it carries on drawing
		// where it was.
		Graphics2D callers = (null != gc)? gc.g2d: null;
		if (null != gc)
		    gc.g2d = ig2d;
		else
		    gc = new GMLgc(ig2d, Root, this);
		scan(gc, ig2d, include);
		if (null != callers)
		    gc.g2d = callers;
		ig2d.dispose();
		trace(-1, "... load");
		// The image changed outside paint, so a repaint is asked for to show it.
		repaint();
	    } catch (ParseException ex)
	    {
		GMLview.warning("GMLpanel.load: "+ex.getMessage()+" at line "+ex.getLineNumber()+", at column "+ex.getColumnNumber());
	    }
	} catch (IOException ex)
	{
	    GMLview.warning("GMLpanel.load: IOException: "+ex.getMessage()+"\nsrc = <"+src+">");
	}
    }
}
