/*
 * Loads the native DWG handler library and keeps one shared object for it. getInstance chooses the
 * library, runs the native initialize call and reports the outcome through the caller's DwgResult.
 * Any failure leaves no instance, and the caller gets null. Once loaded, the object creates
 * DwgFile objects for reading and reports a library version string.
 */
package com.renlerex.saf.plugins.dwgplugin;

import com.renlerex.sae.redox.Session;

/**
 * Entry point into the native dwg processing support.
 */
@SuppressWarnings("JavaDoc")
public final class DwgSupport
{
    private static DwgSupport instance = null;

    public static DwgSupport getInstance(DwgResult result)
    {
        // Viewer sessions never load the library and get NOT_SUPPORTED.
        if (Session.isViewer()) {
            result.set(DwgResult.NOT_SUPPORTED);
        } else if (instance == null) {
            try {
                // The DwgHandlerPath system property, when set, names a library file to load
                // directly; otherwise the library name depends on the JVM architecture. Example:
                // os.arch amd64 contains 64, so DwgHandler64 is loaded, while x86 loads
                // DwgHandler.
                String handlerPath = System.getProperty("DwgHandlerPath");
                if (handlerPath == null) {
                    String jmvArch = System.getProperty("os.arch");
                    boolean is64BitVM = (jmvArch != null && jmvArch.indexOf("64") != -1);
                    //Load default library (both 32 and 64 bit supported)
                    if (is64BitVM) {
                        System.loadLibrary("DwgHandler64");
                    } else {
                        System.loadLibrary("DwgHandler");
                    }
                } else {
                    System.load(handlerPath);
                    System.out.println("Loaded " + handlerPath);
                }
                instance = new DwgSupport();
                // initialize returns a DwgResult code; a negative one is treated like a load
                // failure below.
                result.set(instance.initialize());
            } catch (UnsatisfiedLinkError error) {
                result.set(DwgResult.DLL_NOT_LOADED, error.toString());
            } catch (SecurityException se) {
                result.set(DwgResult.UNSPECIFIED_ERROR, se.toString());
            } catch (NullPointerException npe) {
                result.set(DwgResult.UNSPECIFIED_ERROR, npe.toString());
            } catch (Exception e) {
                result.set(DwgResult.UNSPECIFIED_ERROR, e.toString());
            }
            // Failures are printed and the instance is dropped, so the next call tries loading
            // again.
            if (result.isFailed()) {
                System.err.println(result.toLongDescription());
                instance = null;
            }
        } else {
            // Later calls reuse the loaded instance and report SUCCEEDED.
            result.set(DwgResult.SUCCEEDED);
        }
        return instance;
    }

    private DwgSupport()
    {
    }

    /*
     * Native methods
     */
    private native int initialize();

    private String version = new String();

    /*
     * Public methods
     */

    public DwgFile createFileForReading(String path)
    {
        return new DwgFile(path);
    }

    public String getLibraryVersion()
    {
        return version;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Cloning is refused, so getInstance's object stays the only one.
        throw new CloneNotSupportedException();
    }

    @Override
    protected void finalize() throws Throwable
    {
        instance = null;
    }
}
