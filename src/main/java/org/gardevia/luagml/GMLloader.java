/*
 * Maps names to URLClassLoaders that each cover one jar or directory URL, resolving relative paths
 * against the base path passed to the constructor. A name can only be bound once.
 */
package org.gardevia.luagml;

import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;

public class GMLloader extends Hashtable<String,URLClassLoader> {
	
	String path = null;

    GMLloader(String path) {
    	this.path = path;
    }

    public URLClassLoader loader(String name) {
    	if (name == null) return null;
        return get(name);
    }

    public boolean create(String name, String path) {
    	if (name == null) return false;
    	if (path == null) return false;
    	// An existing entry is never replaced; asking again for the same name returns false.
    	URLClassLoader urlcl = get(name);
        if (urlcl == null) {
           try {
 			  URI uri = new URI(path);
 			  // Relative paths are joined to the base by plain string concatenation, so a base
 			  // "B/" and path "x.jar" give "B/x.jar"; the base needs its own trailing separator.
 			  URL url = new URL((uri.isAbsolute())?path:this.path+path);
 			  GMLview.debug("GMLloader.create: <"+url+">");
 	  		  put(name,new URLClassLoader(new URL[]{url}));
 	  		  return true;
 	  	   } catch (Exception e) {
 	  		  // A malformed URI or URL ends up here and the method returns false.
 	  		  GMLview.debug("GMLloader.create: "+e);
           }
   		}
    	return false;
    }
    
}
