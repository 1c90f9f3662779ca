/*
 * Starts a GML document viewer, either as a desktop application through main or as an applet
 * through init, and keeps the program's shared components and settings in static fields. main
 * reads command-line options into those fields, makes sure the native Lua libraries are present,
 * can create the Lua engine, and then calls init. In applet mode, init reads the same settings
 * from applet parameters instead. init then opens the source URL and parses it into a GMLobject
 * tree. From that tree it builds the menu bar, the desktop, the main panel, the browser, the
 * console and the glass pane. The static helpers read attributes from parsed objects, running them
 * through Lua when needed, and events sends a named action to every open frame and window.
 */
package org.gardevia.luagml;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Stack;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.gardevia.luagml.parser.GMLcolor;
import org.gardevia.luagml.parser.GMLlexer;
import org.apache.batik.parser.ParseException;


/**
 * Nearly all state is static, so each call to init replaces Console, Browser, Menu, loader, Panel,
 * Desktop and Glass for every class that reads these fields.
 */
public class GMLview extends JApplet
{
	private static final String Version = "luagml version 0.9.0 (beta)";
    /**
     * Only main sets this to true. It decides whether error ends the process and whether init
     * skips reading applet parameters.
     */
    public  static boolean IsApp  = false;

    public  static GMLcolor       Colors = new GMLcolor();
    public  static GMLkeys        Keys   = new GMLkeys();
    /**
     * Stays null unless the lua option is "on". While it is null, every value helper returns its
     * default for attributes of type 6.
     */
    public  static GMLlua         Lua    = null;
   
    /**
     * These components stay null until init builds them. warning, onGlass, paint and the first
     * part of events dereference them, so those calls need a finished init.
     */
    public  static GMLpanel       Panel      = null;
    public  static GMLconsole     Console    = null;
    public  static GMLbrowser     Browser    = null;
    public  static GMLsysmenu     Menu       = null;
    public  static JDesktopPane   Desktop    = null;
    public  static GMLglass       Glass      = null;
    /**
     * clear(GMLwindow) removes one window, clear() disposes all of them, and events sends actions
     * to the root pane of each one.
     */
    public  static Vector<GMLwindow> Windows = new Vector<GMLwindow>();
    public  static Stack<GMLframe> Frames      = new Stack<GMLframe>();	// stack of GMLframe

    public  static GMLalign Align = new GMLalign();
    
    public  static Rectangle2D bound = null;
    /**
     * Created in init from CodeBase, so it reflects whichever code base was set last.
     */
    public  static GMLloader  loader = null;
    /**
     * init installs this as the JVM-wide default Authenticator, so it answers credential prompts
     * from every URL connection.
     */
    public  static GMLauth    Auth   = new GMLauth();     // credentials for servers and proxies

    /**
     * Set only after System.loadLibrary succeeds, so a failed attempt is retried on the next call
     * to loadLibs.
     */
    private static boolean    LoadedLibs = false;
    private static OSname     OS         = new OSname();

    /**
     * Any value above zero turns on debug output. It comes from the -debug option or the "debug"
     * applet parameter.
     */
    public  static int        Debug      = 0;
    /**
     * Passed unchanged to GMLlexer; it stays null when no charset is given.
     */
    public  static String     Charset    = null;     // Charset name
    /**
     * Taken from the last command-line argument or from the "url" applet parameter. init replaces
     * its spaces before opening it.
     */
    private static String     Src        = null;
    /**
     * Used as a plain string prefix: loadLibrary appends "lib/" directly, so the value needs a
     * trailing slash. For example, a base ending in "gml/" gives a library path ending in
     * "gml/lib/".
     */
    private static String     CodeBase   = "file:///var/www/html/gml/"; 
    
    private static int uniq = 0;

    /**
     * Pre-increments, so the first call returns 1, the next returns 2, and so on.
     */
    public static int getUniq() {
    	return++uniq;
    }
    //-------------------------------------------------------------------------
    public static void debug(String s) {
    	if (Debug > 0) System.out.println(s);
    }
    //-------------------------------------------------------------------------
    public static void error(String s) {
    	// Before init, Panel is null, so the dialog has no owner. In applet mode the method
    	// returns, so each caller returns on its own after reporting.
    	JOptionPane.showMessageDialog(Panel, s, "luagml", JOptionPane.ERROR_MESSAGE);
    	System.out.println(s);
    	if (IsApp) System.exit(-1);
    }
    //-------------------------------------------------------------------------
    public static void warning(String s) {
    	System.out.println(s);
        // Opens the console the first time a warning arrives, so warnings are never hidden.
        if (!Console.isVisible()) {
        	Console.setVisible(true);
        }
        Console.append("Warning: " + s + "\r\n");
    }
    //-------------------------------------------------------------------------
  	public static void onGlass(GMLframe frame) {
  		// Frames added here are searched first by events, for as long as the glass pane stays
  		// visible.
  		GMLview.Glass.add(frame);
  		if (!GMLview.Glass.isVisible()) GMLview.Glass.setVisible(true);
  	}
    //-------------------------------------------------------------------------
    private static boolean loadLibs() {
        GMLview.debug("GMLview.loadLibs: LoadedLibs=" + GMLview.LoadedLibs);
        
        // Once the libraries have loaded, later calls from main or init do nothing.
        if(GMLview.LoadedLibs) return true;

        // Linux fetches only luajava-1.0. Windows and every other system fetch lua50 first, and
        // any failed fetch stops the process with false.
        switch (GMLview.OS.value(System.getProperty("os.name"))) {
        case OSname.LINUX:
        	if (!GMLview.loadLibrary("luajava-1.0")) {
            	return false;
        	}
            break;
        case OSname.WINDOWS:
        	if (!GMLview.loadLibrary("lua50")) {
            	return false;
        	}
        	if (!GMLview.loadLibrary("luajava-1.0")) {
            	return false;
        	}
            break;
        default:
        	if (!GMLview.loadLibrary("lua50")) {
            	return false;
        	}
            if (!GMLview.loadLibrary("luajava-1.0")) {
            	return false;
            }
        }

        // The fetch steps only place files in the first library-path directory; the library is
        // actually loaded here through java.library.path.
        try {
        	System.loadLibrary("luajava-1.0");
        	GMLview.LoadedLibs = true;
        }
        catch (UnsatisfiedLinkError e) {
        	GMLview.debug("GMLview.loadLibs: UnsatisfiedLinkError");
        	return false;
        }

        return true;
    }
    //-------------------------------------------------------------------------
    public static void main(String[] args) {
        int length=args.length;
        int width = 800;
        int height = 600;
        boolean bLua = false;
        GMLarg ARG = new GMLarg();

        // IsApp is still false at this point, so error shows the usage text without exiting, and
        // the return ends main.
        if (0 == length) {
        	error("Usage: luagml -codebase url -debug n -lua on|off -charset cp -width w -height h url");
        	return;
        }
        
        GMLview myapp = new GMLview();

        // The source URL is always the last argument, so every option and its value must come
        // before it.
        GMLview.Src = args[length-1];
        
        // Set before the options are read, so any usage or number error in the loop now ends the
        // process with -1.
        GMLview.IsApp = true;
        
        // Each option takes the next argument as its value, and the check i<length-1 stops it from
        // taking the URL. Example: "-width 1024 a.gml" gives width 1024, while "-width a.gml"
        // reaches the usage error because i becomes 1, which is not less than 1.
        for(int i=0; i<length-1; i++){
        	// Any string that ARG does not recognise goes to default and ends with the usage
        	// error.
        	switch(ARG.value(args[i])) {
        	case GMLarg.CHARSET:
        		i += 1;
        		if (i<length-1) {
        			GMLview.Charset = args[i];
        		}
        		else  {
                	error("Usage: luagml -codebase url -debug n -lua on|off -charset cp -width w -height h url");
                	return;
        		}
        		break;
        	case GMLarg.WIDTH:
        		i += 1;
        		if (i<length-1) { 
        			try {
        				width = Integer.parseInt(args[i]);
        			}
                    catch(NumberFormatException e) {
                    	error("GMLview width: " + e.getMessage());
                    	return;
                    }
        			// Zero or negative widths fall back to 800; heights work the same way with
        			// 600.
        			if (width <= 0) width = 800; 
      			}
        		else  {
                	error("Usage: luagml -codebase url -debug n -lua on|off -charset cp -width w -height h url");
                	return;
        		}
        		break;
        	case GMLarg.HEIGHT:
        		i += 1;
        		if (i<length-1) {
        			try {
        				height = Integer.parseInt(args[i]);
        			}
                    catch(NumberFormatException e) {
                    	error("GMLview height: " + e.getMessage());
                    	return;
                    }
        			if (height <= 0) height = 600; 
      			}
        		else  {
                	error("Usage: luagml -codebase url -debug n -lua on|off -charset cp -width w -height h url");
                	return;
        		}
        		break;
        	case GMLarg.LUA:
        		i += 1;
        		if (i < length-1) {
        			// Any value other than exactly "on" leaves Lua switched off, without an error.
        			if ("on".equals(args[i])) bLua = true; 
        		}
        		else  {
                	error("Usage: luagml -codebase url -debug n -lua on|off -charset cp -width w -height h url");
                	return;
        		}
        		break;
        	case GMLarg.DEBUG:
        		i += 1;
        		if (i < length-1) {
        			try {
        				GMLview.Debug  = Integer.parseInt(args[i]);
        			}
        			catch(NumberFormatException e) {
        				error("GMLview debug: " + e.getMessage());
        				return;
        			}
        		}
        		else  {
                	error("Usage: luagml -codebase url -debug n -lua on|off -charset cp -width w -height h url");
                	return;
        		}
        		break;
        	case GMLarg.CODEBASE:
        		i += 1;
        		if (i < length-1) {
        			GMLview.CodeBase = args[i];
        		}
        		else  {
                	error("Usage: luagml -codebase url -debug n -lua on|off -charset cp -width w -height h url");
                	return;
        		}
        		break;
        	default:
            	error("Usage: luagml -codebase url -debug n -lua on|off -charset cp -width w -height h url");
            	return;
        	}
        }

        // Runs after the loop, so a -debug value given anywhere in the options already controls
        // whether this output appears.
        property_list();

        loadLibs();
        
        // Created after loadLibs so that the native libraries are in place first. The result of
        // loadLibs is not checked here.
        if (bLua) GMLview.Lua = new GMLlua("luagml");

        final JFrame frame = new JFrame("LuaGML");
        frame.addWindowListener(new MyWindowAdapter());

        // Called directly because no applet container calls it. Since IsApp is true, init skips
        // the applet-parameter block.
        myapp.init();

        GMLview.debug("GMLview.main: width=" + width + ", height=" + height + ", codebase=" + CodeBase);
        
        // The applet fills the centre of the frame, and the frame's size comes from the width and
        // height options.
        frame.add("Center", myapp);
        frame.setSize(new Dimension(width, height));
        frame.setVisible(true);
    }
    //-------------------------------------------------------------------------
    public void init() {
  
    	// Console and Browser are created before Desktop, because the error and warning paths may
    	// need them while the source is still being parsed.
    	GMLview.Console = new GMLconsole();
    	GMLview.Browser = new GMLbrowser();
    	GMLview.Menu    = new GMLsysmenu(this);
    	Authenticator.setDefault(GMLview.Auth);

    	// Applet mode only: these parameters replace the command-line options that main handles in
    	// application mode.
    	if (!GMLview.IsApp) {
    		GMLview.Src = getParameter("url");
    		GMLview.Charset = getParameter("charset");
    		GMLview.CodeBase = getCodeBase().toString();

    		try {
    			if (null != getParameter("debug")) GMLview.Debug  = Integer.parseInt(getParameter("debug"));
    		}
    		catch(NumberFormatException e) {
    			error("GMLview.init.debug: " + e.getMessage());
    			// In applet mode error does not exit, so this return stops setup with every
    			// component still null.
    			return;
    		}

    		property_list();

    		loadLibs();
    		
    		if ("on".equals(getParameter("lua"))) GMLview.Lua = new GMLlua("luagml");

    	}
    	
    	// font_list and charset_list only produce debug output.
    	font_list();
       	charset_list();

    	GMLview.loader = new GMLloader(GMLview.CodeBase);
    	
    	if (GMLview.Src == null) {
    		error("GMLview.init: Can't find source data");
    		return;
    	}

    	// Only spaces are encoded, so "my page.gml" becomes "my%20page.gml". Other reserved
    	// characters pass through unchanged.
    	GMLview.Src = GMLview.Src.replaceAll(" ", "%20");

    	GMLview.debug("GMLview.init: Src=<" + GMLview.Src + ">");

    	GMLobject gml;
    	GMLobject macros;
    	// A null layout on the applet, so the children added later keep the bounds set on them, as
    	// paint does.
    	setLayout(null);
    	// ----- Parse commands. 
    	try {
    		// Open URL
    		URL url = GMLutil.url(GMLview.Src);
    		// GMLutil.url returns null for a source it cannot resolve; that case is reported here
    		// instead of failing later.
    		if (url == null) {
    			error("GMLview.init: Src=<" + GMLview.Src + ">");
       			return;
			}
    		URLConnection urlconn = url.openConnection();

    		// make parser
    		GMLlexer lexer = new GMLlexer(urlconn.getInputStream(), GMLview.Charset);
    		try {
           		// The whole stream is parsed into one root object. The gml element is looked up
           		// inside it next.
           		macros =  new GMLobject(lexer, null);
        		GMLview.debug(macros.toString(0));
        		// Get GML Object
        		gml = macros.getGMLSubObject("gml", 3, false);
        		if (gml == null) {
        			error("GMLview.init: Can't find <gml> element"+"\n"+"Source: "+GMLview.Src);
        			return;
        		}
    		}
    		catch(ParseException e) {
    			// ParseException from the Batik parser gives the line and column where parsing
    			// stopped.
    			error("GMLview.init: "+e.getMessage() + " at line "+e.getLineNumber()+", at column "+e.getColumnNumber()+"\n"+"Source: "+GMLview.Src);
    			return;
    		}
    	}
    	catch(IOException e) {
    		error("GMLview.init: "+e+"\n"+"Source: "+GMLview.Src);
    		return;
    	}

    	// The menu bar is set before Panel is created, because the GMLpanel constructor receives
    	// getJMenuBar().
    	setJMenuBar(menubar(gml));

   	    GMLview.Desktop = new JDesktopPane();
   	    // The desktop replaces the applet's content pane. The panel sits on the default layer, and
   	    // the browser and console sit on layer 2 above it.
   	    setContentPane(GMLview.Desktop); 
    	
    	GMLview.Panel = new GMLpanel(gml, getJMenuBar());
    	GMLview.Panel.addMouseListener(new MyMouseAdapter());
    	GMLview.Desktop.add(GMLview.Panel);
    	GMLview.Desktop.add(GMLview.Browser, new Integer(2));
    	GMLview.Desktop.add(GMLview.Console, new Integer(2));
    	
    	// Installed last. onGlass and events use it afterwards to hold and reach modal frames.
    	GMLview.Glass = new GMLglass();
    	setGlassPane(GMLview.Glass);

    }
    //-------------------------------------------------------------------------
    // Set the http Proxy Authorization
    public static void setProxy(URLConnection urlconn, String s) throws IOException {       
        // Sends s as a Basic credential: its bytes are taken in the platform default charset and
        // then Base64-encoded. The header has to be set before connect, because a connected
        // URLConnection rejects new request properties.
        urlconn.setRequestProperty("Proxy-Authorization", "Basic " +
                Base64.getEncoder().encodeToString(s.getBytes()));
        urlconn.connect();
    }
    //-------------------------------------------------------------------------
    private JMenuBar menubar(GMLobject gml) {
        GMLobject gmlobject = gml.getGMLSubObject("menubar", 3, false);
        // Returns null when the document has no menubar element, so setJMenuBar leaves the applet
        // without a menu.
        if (gmlobject == null) return null;
        return new GMLmenubar(null, null, gmlobject);
    }
    //-------------------------------------------------------------------------
    public void paint(Graphics gc) {
        super.paint(gc);
        Dimension dim = getSize();
        GMLview.debug("GMLview.paint: w="+getWidth() + ", h="+getHeight());
        // Panel must already exist, because paint assumes init finished.
        GMLview.Panel.setSize(dim);

        // Browser and console are placed in the middle six eighths of the area. For 800x600, w=100
        // and h=75, so the bounds are (100,75,600,450).
        int w = dim.width/8;
        int h = dim.height/8;
        GMLview.Browser.setBounds(new Rectangle(w, h, w*6, h*6));
        GMLview.Console.setBounds(new Rectangle(w, h, w*6, h*6));
        
        // When the panel's buffered image no longer matches the current size, for example after a
        // resize, clear() disposes the windows and removes the frames before the repaint.
        if (GMLview.Panel.getBimg() != null &&
        		(dim.width != GMLview.Panel.getBimg().getWidth() ||
        		dim.height != GMLview.Panel.getBimg().getHeight())) {
        	clear();
        }
        GMLview.Panel.repaint();
    }
    //-------------------------------------------------------------------------
	public static void clear(GMLwindow w) {
	         GMLview.debug("GMLview:clear( GMLwindow)");
	         // Compares by identity and removes only the first match. The break is needed because
	         // size was read before the removal.
	         for(int i=0, size=GMLview.Windows.size(); i<size; i++) { // vector of GMLwindow
	        	 if (GMLview.Windows.get(i) == w) {
	        		 GMLview.Windows.remove(i);
	        		 break;
	        	 }
	         }
	    }
	    //-------------------------------------------------------------------------
	public static void clear() {
	// Each window is disposed before the vector is emptied, so no window stays open without a
	// reference.
	for(int i=0, size=GMLview.Windows.size(); i<size; i++) { // vector of GMLwindow
	GMLview.Windows.get(i).dispose();
	}
	GMLview.Windows.clear();

		// remove all GMLframe components from the desktop
		for(int i=0, size = GMLview.Desktop.getComponentCount(); i<size;) {
			if (GMLview.Desktop.getComponent(i) instanceof GMLframe) {
				GMLview.Desktop.remove(i);
				size--;
			}
			else i++;
		}
	}
    //-------------------------------------------------------------------------
    public void destroy() {
    	// Panel must be non-null here. The Lua engine is closed only if one was created.
    	GMLview.Panel.clear();
        remove(GMLview.Panel);
        if (GMLview.Lua != null) GMLview.Lua.close();
    }
    //-------------------------------------------------------------------------
    public static String getPath() {
        return GMLview.CodeBase;
    }
    //-------------------------------------------------------------------------
    private static int print_input(InputStream in) {
        // Copies the stream to standard output in 1024-byte chunks until read returns a negative
        // count, and that count is returned. An IOException returns -1.
        int nByteRead = 0;
        int nTotalByteRead = 0;
        byte buf[] = new byte[1024];
        try {
            while (nByteRead>=0) {
                nByteRead = in.read(buf, 0, 1024);
                if (nByteRead < 0) break;
                nTotalByteRead +=nByteRead;
                System.out.write(buf, 0, nByteRead);
            }
        }
        catch(IOException e) {
            System.out.println("IOException: "+e);
            return -1;
        }
        GMLview.debug("Size = "+nTotalByteRead);
        return nByteRead;
    }
     //-------------------------------------------------------------------------
    private static boolean loadLibrary(String s) {
    	
    	// Gives the platform file name, for example "liblua50.so" on Linux or "lua50.dll" on
    	// Windows.
    	String fileName = System.mapLibraryName(s);

    	GMLview.debug("GMLview.loadLibrary: from=<"+GMLview.CodeBase+"lib/"+fileName+">");

    	String[] paths = System.getProperty("java.library.path").split(System.getProperty("path.separator"));
    	for (int i = 0; i < paths.length; i++) {
    		GMLview.debug("paths ["+i+"]="+paths[i]);
    	}

    	// Only the first entry of java.library.path is used as the target directory.
    	String				path = paths[0] + System.getProperty("file.separator") + fileName;
    	File 				file = new File(path);
        // A file that already exists counts as success and is not downloaded again.
        if (file.exists()) return true;

    	try {
    		// An empty file is created first, and GMLload.toFile then copies the library from
    		// CodeBase + "lib/" into it. Any IOException gives false.
    		file.createNewFile();
    		GMLload.toFile(file, new URL(GMLview.CodeBase + "lib/" + fileName));
    		return true;
        }
    	catch(IOException e) {
    		GMLview.debug("GMLview.loadLibrary: " + e.toString());
    		return false;
        }
    }
    //-------------------------------------------------------------------------
	private static void property_list() {
		// Each line goes through debug, so nothing is printed unless Debug is above zero, although
		// every property is still read.
		GMLview.debug(Version);
        GMLview.debug("os.name=" + System.getProperty("os.name"));
        GMLview.debug("os.version=" + System.getProperty("os.version"));
        GMLview.debug("os.arch=" + System.getProperty("os.arch"));
        GMLview.debug("http.agent=" + System.getProperty("http.agent"));
 		GMLview.debug("http.proxyHost=" + System.getProperty("http.proxyHost"));
 		GMLview.debug("http.proxyPort=" + System.getProperty("http.proxyPort"));
 		GMLview.debug("http.nonProxyHosts=" + System.getProperty("http.nonProxyHosts"));
 		GMLview.debug("https.proxyHost=" + System.getProperty("https.proxyHost"));
 		GMLview.debug("https.proxyPort=" + System.getProperty("https.proxyPort"));
  		GMLview.debug("ftp.proxyHost=" + System.getProperty("ftp.proxyHost"));
 		GMLview.debug("ftp.proxyPort=" + System.getProperty("ftp.proxyPort"));
 		GMLview.debug("ftp.nonProxyHosts=" + System.getProperty("ftp.nonProxyHosts"));
  		GMLview.debug("socksProxyHost=" + System.getProperty("socksProxyHost"));
 		GMLview.debug("socksProxyPort=" + System.getProperty("socksProxyPort"));
  		GMLview.debug("deployment.version=" + System.getProperty("deployment.version"));
  		GMLview.debug("deployment.user.extdir=" + System.getProperty("deployment.user.extdir"));
        GMLview.debug("java.version=" + System.getProperty("java.version"));
        GMLview.debug("java.specification.version=" + System.getProperty("java.specification.version"));
        GMLview.debug("java.home=" + System.getProperty("java.home"));
        GMLview.debug("java.class.path=" + System.getProperty("java.class.path"));
        GMLview.debug("java.library.path=" + System.getProperty("java.library.path"));
        GMLview.debug("java.io.tmpdir=" + System.getProperty("java.io.tmpdir"));
 		GMLview.debug("java.ext.dirs=" + System.getProperty("java.ext.dirs"));
 		GMLview.debug("java.net.useSystemProxies=" + System.getProperty("java.net.useSystemProxies"));
 		GMLview.debug("javaplugin.lib=" + System.getProperty("javaplugin.lib"));
        GMLview.debug("path.separator=" + System.getProperty("path.separator"));
        GMLview.debug("file.encoding=" + System.getProperty("file.encoding"));
        GMLview.debug("file.separator=" + System.getProperty("file.separator"));
        GMLview.debug("user.name=" + System.getProperty("user.name"));
        GMLview.debug("user.home=" + System.getProperty("user.home"));
        GMLview.debug("user.dir=" + System.getProperty("user.dir"));
        GMLview.debug("user.language=" + System.getProperty("user.language"));
        GMLview.debug("user.country=" + System.getProperty("user.country"));
        GMLview.debug("jdbc.drivers=" + System.getProperty("jdbc.drivers"));
         Runtime rt = Runtime.getRuntime();
        GMLview.debug("Processors="+rt.availableProcessors());
        GMLview.debug("maxMemory="+rt.maxMemory());
        GMLview.debug("totalMemory="+rt.totalMemory());
        GMLview.debug("freeMemory="+rt.freeMemory());
	}
	//-------------------------------------------------------------------------
    private void font_list() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String fontNames[] = ge.getAvailableFontFamilyNames();
        for(int i=0; i<fontNames.length;i++) GMLview.debug(fontNames[i]);
    }
	//-------------------------------------------------------------------------
	private void charset_list() {
		GMLview.debug("Charset = "+java.nio.charset.Charset.defaultCharset().name());
		// Only reports whether these three charsets are available; nothing depends on the result.
		if (java.nio.charset.Charset.isSupported("koi8-r")) GMLview.debug("Charset <koi8-r> is OK");
		if (java.nio.charset.Charset.isSupported("cp866")) GMLview.debug("Charset <cp866> is OK");
		if (java.nio.charset.Charset.isSupported("cp1251")) GMLview.debug("Charset <cp1251> is OK");
	}
	//-------------------------------------------------------------------------
    public static int intValue(GMLobject obj, String s, int i) {
    	GMLobject object;
    	// When the object's type_ is 6, value_ is run through Lua and the Double result is
    	// truncated, so 2.9 gives 2. With no Lua engine or a null result, the default i is
    	// returned. For any other type, value_ must hold an Integer.
    	if ((object=obj.getObject(s, 0)) != null) {
    		if (object.type_ == 6) {
    			if (GMLview.Lua != null) {
    				Object l_object = GMLview.Lua.exec((String)object.value_, GMLlua.TNUMBER);
    				if (l_object != null) {
    					return ((Double)l_object).intValue();
    				}
    			}
    			return i;
     		}
    		return (Integer)object.value_;
    	}
    	else return i;
    }
	//------------------------------------------
    public static double doubleValue(GMLobject obj, String s, double d) {
    	GMLobject object;
    	// Same approach as intValue, except that the Lua result is returned as a Double, and any
    	// other type must hold a Double.
    	if ((object=obj.getObject(s, 1)) != null) {
    		if (object.type_ == 6) {
    			if (GMLview.Lua != null) {
    				Object l_object = GMLview.Lua.exec((String)object.value_, GMLlua.TNUMBER);
    				if (l_object != null) {
    					return (Double)l_object;
    				}
    			}
    			return d;
    		}
    		return (Double)object.value_;
    	}
    	else return d;
    }
    //-----------------------------------------
    public static float floatValue(GMLobject obj, String s, float f) {
    	// Widens the default to double and narrows the result back to float.
    	return (float)GMLview.doubleValue(obj, s, f);
    }
	//-------------------------------------------------------------------------
   public static Object objValue(GMLobject obj, String s, Object object) {
    	GMLobject theObject;
    	// Lua runs without a requested result type, and whatever it returns is passed back
    	// unchanged. Only a null result falls back to the default.
    	if ((theObject=obj.getObject(s, 2)) != null) {
    		if (theObject.type_ == 6) {
    			if (GMLview.Lua != null) {
    				Object l_object = GMLview.Lua.exec((String)theObject.value_);
    				if (l_object != null) return l_object;
    			}
    			return object;
     		}
    		return theObject.value_;
    	}
    	else return object;
    }
    //-------------------------------------------------------------------------
    public static String lua(GMLobject obj) {
    	// value_ is run as Lua that returns a string. Without an engine the result is null.
    	if (GMLview.Lua != null) return (String)GMLview.Lua.exec((String)obj.value_, GMLlua.TSTRING);
    	else return null;
    }
    //-------------------------------------------------------------------------
    public static String strValue(GMLobject obj, String s, String str) {
    	GMLobject object;
    	if ((object=obj.getObject(s, 2)) != null) {
    		if (object.type_ == 6) {
    			if (GMLview.Lua != null) {
     				Object o = GMLview.Lua.exec((String)object.value_, GMLlua.TSTRING);
    				// A null Lua result falls back to str, just as a missing engine does.
    				return (o != null) ? (String)o : str;
    			}
    			return str;
    		}
    		return (String)object.value_;
    	}
    	else return str;
    }
    //-------------------------------------------------------------------------
    public static boolean boolValue(GMLobject obj, String s, boolean flag) {
    	GMLobject object;
    	if ((object=obj.getObject(s, 2)) != null) {
    		if (object.type_ == 6) {
    			if (GMLview.Lua != null) {
	    			Object l_object = GMLview.Lua.exec((String)object.value_, GMLlua.TBOOLEAN);
	    			if (l_object != null) {
	    				return (Boolean)l_object;
	    			}
    			}
    			return flag;
    		}
     		// Only the exact string "true" gives true, so "TRUE" or "yes" give false.
     		return "true".equals(object.value_);
       	}
    	else return flag;
    }
    //-------------------------------------------------------------------------
    public static Color colorValue(GMLobject obj, String s, Color color) {
    	GMLobject object;
    	if ((object=obj.getObject(s, 2)) != null) {
    		if (object.type_ == 6) {
    			if (GMLview.Lua != null) {
    				Object l_object = GMLview.Lua.exec((String)object.value_, GMLlua.TSTRING);
    				// A name from Lua or a plain name is resolved through the shared GMLcolor
    				// table.
    				if (l_object != null) return GMLview.Colors.get((String)l_object);
    			}
    			return color;
    		}
    		return GMLview.Colors.get((String)object.value_);
       	}
    	else return color;
    }
    //-------------------------------------------------------------------------
    public static int alignValue(GMLobject obj, String s, int align) {
       	GMLobject object;
    	if ((object=obj.getObject(s, 2)) != null) {
    		if (object.type_ == 6) {
    			if (GMLview.Lua != null) {
     				Object l_object = GMLview.Lua.exec((String)object.value_, GMLlua.TSTRING);
    				// A name from Lua or a plain name is turned into an int through the shared
    				// GMLalign table.
    				if (l_object != null) return GMLview.Align.get((String)l_object);
    			}
    			return align;
    		}
    		return GMLview.Align.get((String)object.value_);
    	}
    	else return align;
    }
    //-------------------------------------------------------------------------
    private static ImageIcon doImageIcon(String s) {
       // A null name gives no icon. A name that cannot be resolved raises a warning, which opens
       // the console, and also gives null.
       if (s == null)return null;
       URL url = GMLutil.url(s);
       if (url == null) {
       	warning("GMLview.getImageIcon: name = " + s);
           return null;
       }
       GMLview.debug("GMLview.doImageIcon: " + url.getPath());
       // ImageIcon loads the image from the URL immediately, through a MediaTracker.
       return new ImageIcon(url);
    }
    //-------------------------------------------------------------------------
    public static ImageIcon iconValue(GMLobject obj, String s, ImageIcon icon) {
    	GMLobject object;
    	if ((object=obj.getObject(s, 2)) != null) {
    		if (object.type_ == 6) {
    			if (GMLview.Lua != null) {
     				Object l_object = GMLview.Lua.exec((String)object.value_, GMLlua.TSTRING);
    				if (l_object != null) return doImageIcon((String)l_object);
    			}
    			return icon;
    		}
    		return doImageIcon((String)object.value_);
    	}
    	else return icon;
    }
    //-------------------------------------------------------------------------
    private static CompoundBorder doBorder(GMLobject obj, String s) {
    	// Reads the "title" attribute from the same object, which may itself come from Lua. Each
    	// of the five style names wraps a titled border in a zero-width EmptyBorder.
    	if (s == null) return null;
    	
    	Border bb1;
    	Border tb1;
		String title=strValue(obj, "title", "");

		if (s.equals("raised")) {
			bb1 = new BevelBorder(BevelBorder.RAISED);
        	tb1 = new TitledBorder(bb1, title);
        	return new CompoundBorder(new EmptyBorder(0,0,0,0), tb1);
		}
		if (s.equals("sunken")) {
			bb1 = new BevelBorder(BevelBorder.LOWERED);
        	tb1 = new TitledBorder(bb1, title);
        	return new CompoundBorder(new EmptyBorder(0,0,0,0), tb1);
		}
  		if (s.equals("boxraised")) {
			bb1 = new EtchedBorder(EtchedBorder.RAISED);
        	tb1 = new TitledBorder(bb1, title);
        	return new CompoundBorder(new EmptyBorder(0,0,0,0), tb1);
		}
		if (s.equals("boxsunken")) {
			bb1 = new EtchedBorder(EtchedBorder.LOWERED);
        	tb1 = new TitledBorder(bb1, title);
        	return new CompoundBorder(new EmptyBorder(0,0,0,0), tb1);
		}
		if (s.equals("line")) {
			bb1 = new LineBorder(Color.black);
        	tb1 = new TitledBorder(bb1, title);
        	return new CompoundBorder(new EmptyBorder(0,0,0,0), tb1);
		}
		// Any other name gives null. So borderValue returns null, not its default, when the
		// attribute exists but names an unknown style.
		return null;
    }
    //-------------------------------------------------------------------------
    public static CompoundBorder borderValue(GMLobject obj, String s, CompoundBorder border) {
    	GMLobject object;
    	if ((object=obj.getObject(s, 2)) != null) {
    		if (object.type_ == 6) {
    			if (GMLview.Lua != null) {
      				Object l_object = GMLview.Lua.exec((String)object.value_, GMLlua.TSTRING);
    				if (l_object != null) return doBorder(obj, (String)l_object);
    			}
    			return border;
     		}
     		// obj is passed along so that doBorder can read the title from the same element.
     		return doBorder(obj, (String)object.value_); 
    	}
    	else return border;   	
    }
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    public static void events(String s) {
    	// Frames on a visible glass pane get the action first. Any component registered under s
    	// must be a GMLevent, or the cast fails.
    	if (GMLview.Glass.isVisible()) {
    		Component[] components = GMLview.Glass.getComponents();
    		for (int i=0; i<components.length; i++) {
    			if (components[i] instanceof JInternalFrame) {
    	    		JInternalFrame frame = (JInternalFrame)components[i];
    				GMLevent event = (GMLevent)frame.getActionMap().get(s);
    				GMLview.debug("GMLview.events: modal_frame ["+i+"]=" + frame.getTitle());
    				Object[] keys = frame.getActionMap().keys();
    				if (keys != null)
    	    			for(int j = 0; j < keys.length; j++) {
     	           			GMLview.debug("GMLview.events: key ["+j+"]=" + keys[j]);
    	           		}
    				if (event != null) {
    					// Handlers are always called with a null ActionEvent, so they must not
    					// read it.
    					event.actionPerformed(null);
    				}
    			}
    		}
    	}
    	// Next come all internal frames on the desktop, including any hidden or iconified ones
    	// that getAllFrames returns.
    	if (GMLview.Desktop != null) {
    		JInternalFrame[] frames = GMLview.Desktop.getAllFrames();
    		for (int i=0; i<frames.length; i++) {
    			GMLevent event = (GMLevent)frames[i].getActionMap().get(s);
    			GMLview.debug("GMLview.events: frame ["+i+"]=" + frames[i].getTitle());
    			Object[] keys = frames[i].getActionMap().keys();
    			if (keys != null)
        			for(int j = 0; j < keys.length; j++) {
         	           			GMLview.debug("GMLview.events: key ["+j+"]=" + keys[j]);
        	           		}
    			if (event != null) {
    				event.actionPerformed(null);
    			}
    		}
    	}
    	// Last, each GMLwindow's root pane. size is read once, so a window added by a handler
    	// during this loop is not visited.
    	for (int i=0, size=GMLview.Windows.size(); i<size; i++)	 {
    		GMLevent event = (GMLevent)GMLview.Windows.get(i).getRootPane().getActionMap().get(s);
    		if (event != null) event.actionPerformed(null);
    	}
    }
    //-------------------------------------------------------------------------
}
