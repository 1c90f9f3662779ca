/*
 * Parses GML from a remote source and/or an inline string and hands each parsed tree to the
 * caller's Scanner, so included content is scanned as if it were written in place. The "src"
 * attribute is handled first: the URL is opened, an optional request body is built from the
 * object's params, and the response stream is lexed. The "str" attribute is handled second, when
 * it is non-empty. Both lexers get the same args. Parse and I/O failures are reported as warnings
 * and never propagate. A src whose URL cannot be resolved ends the constructor before str is
 * looked at.
 */
package org.gardevia.luagml;

import java.awt.Graphics2D;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.gardevia.luagml.parser.GMLlexer;
import org.apache.batik.parser.ParseException;

public class GMLinclude {

    GMLinclude(final GMLgc gc, final Graphics2D graphics, final GMLobject object, final Scanner scan) {
        GMLobject child;
        GMLlexer lexer;

        final String str = GMLview.strValue(object, "str", null);
        final String src = GMLview.strValue(object, "src", null);
        final GMLargs args = GMLutil.getArgs(object);

        if (src != null) {
            GMLview.debug("GMLinclude: src=<"+ src + ">");
            // Only spaces are escaped, so "my file.gml" becomes "my%20file.gml"; other characters
            // go through unchanged.
            final String srcUrl = src.replaceAll(" ", "%20");
            URLConnection c;
            try {
                final URL url = GMLutil.url(srcUrl);
                // Returning here also skips any str attribute on the same object.
                if (url == null) {
                    GMLview.warning("GMLinclude: src=<" + srcUrl + ">");
                    return;
                }

                c = url.openConnection();

                final GMLparams params = GMLutil.getParams(object);

                // An empty params string means no body is written and the request stays a plain
                // read.
                final String p = (params == null) ? "": params.toString();
                final int nb = p.length();
                if (nb > 0) {
                    // The body has to be written before getInputStream is called, because reading
                    // the response sends the request.
                    c.setDoOutput(true); // Triggers POST.
                    final byte[] body = p.getBytes();
                    c.getOutputStream().write(body, 0, body.length);
                }
                lexer = new GMLlexer(c.getInputStream(), null);
                lexer.setArgs(args);
                try {
                    child = new GMLobject(lexer, null);
                    GMLview.debug(child.toString(2));
                    scan.scan(gc, graphics, child);
                } catch (final ParseException e) {
                    GMLview.warning("GMLinclude: " + e.getMessage()
                        + " at line " + e.getLineNumber() + ", at column" + e.getColumnNumber());
                }
            } catch (final IOException e) {
                GMLview.warning("GMLinclude: " + e.getMessage()
                    + "\n" + "src = <" + srcUrl + ">");
            }
        }

        if (str == null || str.length() == 0) {
            return;
        }

        GMLview.debug("GMLinclude: str = <" + str + ">");
        lexer = new GMLlexer(str);
        lexer.setArgs(args);
        try {
            child = new GMLobject(lexer, null);
            if (child == null) {
                return;
            }
            GMLview.debug(child.toString(2));
            scan.scan(gc, graphics, child);
        } catch (final ParseException e) {
            GMLview.warning("GMLinclude: " + e.getMessage()
                + " at line " + e.getLineNumber() + ", at column" + e.getColumnNumber());
        }
    }
}
