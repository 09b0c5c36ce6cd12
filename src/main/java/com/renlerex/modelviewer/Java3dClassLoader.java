package com.renlerex.modelviewer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the application, Java 3D included, itself from the class path instead of leaving it to
 * the system class loader, so that the Java 3D classes, their native libraries and the classes
 * that use them share one class loader.
 */
public class Java3dClassLoader extends URLClassLoader
{
    /**
     * @param mainClass Class whose code source comes first on the class path
     */
    public Java3dClassLoader(Class<?> mainClass)
    {
        super(classPath(mainClass), ClassLoader.getPlatformClassLoader());
    }

    private static URL[] classPath(Class<?> mainClass)
    {
        List<URL> urls = new ArrayList<URL>();
        urls.add(mainClass.getProtectionDomain().getCodeSource().getLocation());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
        {
            try
            {
                URL url = new File(entry).toURI().toURL();
                if (!urls.contains(url))
                {
                    urls.add(url);
                }
            }
            catch (MalformedURLException e)
            {
                throw new IllegalArgumentException(entry, e);
            }
        }
        return urls.toArray(new URL[urls.size()]);
    }
}
