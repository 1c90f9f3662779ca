/*
 * Fetches the contents of a URL, either into a byte array or straight into a local file. Both
 * methods read in 1024-byte chunks through a stream that try-with-resources closes. Any
 * IOException is logged through GMLview.debug and then rethrown to the caller.
 */
package org.gardevia.luagml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GMLload {

	public static byte[] toBuffer(URL from) throws IOException {
      GMLview.debug("GMLload.toBuffer: from=<"+from+">");
      // Starts empty, so a resource with no bytes returns a zero-length array.
      byte[] buffer = new byte[0];
      try (InputStream is = from.openConnection().getInputStream()) {
		  byte[] buf;
		  int len;
		  buf = new byte[1024];
		  len = is.read(buf);
		  while (len != -1) {
		    int k = buffer.length,i;
		    // Each chunk builds a new array of the old length plus the bytes just read and copies
		    // both in: after reads of 1024 and 300 bytes the buffer is 1324 long.
		    byte[] newbuf = new byte[k+len];
		    for (i = 0; i < buffer.length; i++) {
	        	newbuf[i] = buffer[i];
	        }
	        k = buffer.length;
	        for (i = 0; i < len; i++) {
	        	newbuf[k] = buf[i];
	        	k++;
	        }
	        buffer = newbuf;
	        len = is.read(buf);
	      }
	      return buffer;
      } catch (IOException e) {
    	  // The failure is logged here and still reaches the caller.
    	  GMLview.debug("GMLload.toBuffer: "+e.toString());
    	  throw e;
      }
    }

	public static boolean toFile(File to, URL from) throws IOException {
      GMLview.debug("GMLload.toFile: from=<"+from+">");
      byte[] buf;
      try (InputStream is = from.openConnection().getInputStream();
		   FileOutputStream os = new FileOutputStream(to)) {
		  int len;
		  buf = new byte[1024];
		  len = is.read(buf);
		  while (len != -1) {
		    os.write(buf, 0, len);
		    len = is.read(buf);
		  }
      } catch (IOException e) {
    	  GMLview.debug("GMLload.toFile: "+e.toString());
    	  throw e;
      }
      // Every failure throws, so this returns true whenever it returns normally.
      return true;
    }
}
