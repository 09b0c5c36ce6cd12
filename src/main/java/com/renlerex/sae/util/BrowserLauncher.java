/*
 * Offers static helpers and cannot be instantiated. It turns a file into a file URL, opens files
 * with the desktop's default application, and opens URL strings either in the desktop browser or,
 * for Windows compiled-help references, in hh.exe. At most one help viewer process is tracked at a
 * time; the previous one is destroyed before a new one starts.
 */
package com.renlerex.sae.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class BrowserLauncher {

    
    private BrowserLauncher() {
    }

    private static Process hhProcess;
    
    public static URL converToURL(File file) throws MalformedURLException {
    	String filePath = file.getAbsolutePath();
   
    	int i=-1;
    	// Replaces each space with %20, so "C:\My Docs\a.htm" becomes "C:/My%20Docs/a.htm" once
    	// the backslashes are turned into slashes below.
    	while ((i = filePath.indexOf(' ')) > 0) {
    	    filePath = filePath.substring(0,i) + "%20" + filePath.substring(i+1);
    	}
    	
    	filePath = filePath.replace('\\','/');
    	
		return new URL("file", "/", filePath);
    }
    

    public static void openURL( File file) throws IOException
    {
    	Desktop.getDesktop().open(file);
    }

    


    public static void openURL( String url ) throws IOException
    {
        if( url != null ) {
            url = url.trim();
        }

        // Handles references inside a .chm file, marked by "::", and only when Utils.isWindows is
        // set.
        if (Utils.isWindows && url.contains(".chm") && url.contains("::")) {
        	// Microsoft Html Help file (*.chm)
        	
        	if(url.contains("::") && url.startsWith("file:///")) {
        		url = url.substring(8, url.length());
        	}
        	
        	// Close current chm
        	if (hhProcess != null) {
                // Closes the help viewer opened by an earlier call before a new one is launched.
                hhProcess.destroy();
                hhProcess = null;
            }
        	
        	Runtime runtime = Runtime.getRuntime();
        	hhProcess = runtime.exec("hh.exe " + url);        	
        } else {
            try {
                URI uri = new URI(url);
                String scheme = uri.getScheme();
                if (scheme == null || scheme.isEmpty()) {
                    uri = new URI("http://" + url);
                }
                Desktop.getDesktop().browse(uri);
            } catch (URISyntaxException e) {
                // Wraps the syntax error so callers only have to handle IOException.
                throw new IOException(e);
            }
		}

    }
}
