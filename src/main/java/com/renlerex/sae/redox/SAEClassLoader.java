package com.renlerex.sae.redox;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.security.AccessController;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


/**
 * This provides a class loader.
 * If one wants to get a class from some jar, one should get hold of the SAEClassLoader and let it
 * do the loading. Only the directories are put on the classpath, not the jars inside them, so the
 * system class loader will not find everything that is in those directories.
 */
public class SAEClassLoader extends URLClassLoader 
{	
	private static final Logger LOG = LoggerFactory.getLogger(SAEClassLoader.class);
	private static SAEClassLoader instance = null;
	
	static {
		boolean success = registerAsParallelCapable();
		if (!success) {
			LOG.warn("Could not register as parallel capable");
		}
	}
	
	
	private File[] classPathDirs;

	public SAEClassLoader() throws MalformedURLException {
		super(new URL[0]);
		
		if (instance != null) {
			throw new IllegalStateException("SAEClassLoader is singleton.");
		}
		instance = this;
		
    	String currentDirectory = new File(System.getProperty("user.dir")).toString();
    	System.out.println("Working dir = "+ currentDirectory);
    	
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

        URL urls[] = contextClassLoader instanceof URLClassLoader
        		? ((URLClassLoader)contextClassLoader).getURLs() : classPathUrls();
        if(urls != null) {

            ArrayList classPathDirArray = new ArrayList();
            for (int i=0; i<urls.length; i++) {
            	try {
					String  dfltEncName = "UTF-8";

					String sFile = URLDecoder.decode(urls[i].getFile().replace("+", "%2B"), dfltEncName);
					
					// Empty class path entries are skipped
					if (sFile.length() > 0) {
						File file = new File(sFile);
						
						if (file.exists() && file.isDirectory()) {
							classPathDirArray.add(file);
							
							// Add the jar-files from the directory to the class loader
							System.out.println("Adding jars from "+file.getAbsolutePath() + " to classpath");
							addJarsFromDirectory(file);
							
						}
					}
           
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }
            
            // Convert to an array
            classPathDirs = (File[])classPathDirArray.toArray(new File[classPathDirArray.size()]);            	
        }
	}
	
	public File[] getClassPathDirs()
	{
		return classPathDirs;
	}
	
	private static URL[] classPathUrls() throws MalformedURLException {
		String[] entries = System.getProperty("java.class.path", "").split(File.pathSeparator);
		URL[] urls = new URL[entries.length];
		for (int i=0; i<entries.length; i++) {
			urls[i] = new File(entries[i]).toURI().toURL();
		}
		return urls;
	}
	
    private void addJarsFromDirectory(File libDir) {

    	// Read all jar-files 
    	File[] jars = libDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				
				return name.endsWith(".jar");
			}
		});
				
 		// Add to class loader
    	for (int i=0; i<jars.length; i++) {
        	try {
    			URL url = jars[i].toURI().toURL();
    			addURL(url);
    			System.out.println(url.toString());

        	} catch (MalformedURLException e) {
        		e.printStackTrace();
        	}	
    	}
	}
    
    public static synchronized SAEClassLoader getInstance() {
    	if (instance == null) {
    		try {
    			new SAEClassLoader();
    		} catch (MalformedURLException mfue) {
    			System.err.println(mfue);
    		}
    	}
    	return instance;
    }
}
