package com.renlerex.saf.plugins.dwgplugin;

/**
 * Encapsulates access to DWG files through a JNI-based native proxy. It is responsible for parsing
 * DWG-formatted data and passing results to the DWG integration handler.
 * <p>
 * Usage: Create an instance of class initializing it with the path to the DWG-file to read. Call
 * the open (or openSecured) method, and then parseData to extract DWG data.
 */
public class DwgFile
{
    /**
     * Number of DWG entities in the file, -1 if not known.
     */
    private int entityCount;

    /**
     * Length unit rate of the file, 0 if not known.
     */
    private double unitRate;

    /**
     * Path to the DWG file.
     */
    private final String path;

    /**
     * Name of the application that created the file.
     */
    private String creatorAppName;

    /**
     * Handle of the native proxy, 0 if not allocated.
     */
    private long proxyHandle;

    /**
     * Creates the native proxy for the given file.
     *
     * @param path
     *            Path to the DWG file to be processed by {@code open}.
     */
    public DwgFile(String path)
    {
        // These defaults are the "not known" values that the getters document.
        creatorAppName = "";
        unitRate = 0;
        entityCount = -1;
        // The handle is zero before createProxy runs, so if construction fails, finalize finds
        // nothing to destroy.
        proxyHandle = 0;
        // path is assigned before the native proxy is created.
        this.path = path;
        proxyHandle = createProxy();
    }

    /**
     * @return string with application name that created this file (according to its DWG header)
     */
    public String getCreatorAppName()
    {
        return creatorAppName;
    }

    /**
     * @return number of DWG entities detected in this file, or -1 if not known
     */
    public int getEntityCount()
    {
        return entityCount;
    }

    /**
     * @return length unit rate detected in this file, or 0 if not known
     */
    public double getUnitRate()
    {
        return unitRate;
    }

    /**
     * @return {@code true} if the native proxy is still allocated
     */
    public boolean isAlive()
    {
        return proxyHandle != 0;
    }

    /**
     * Actually open the DWG file for reading. Do not call any method before open is finished.
     *
     * @param result
     *            parsing result will be stored there.
     */
    public void open(DwgResult result)
    {
        // Stores the native result code in result. open or openSecured must complete before
        // parseData.
        result.set(open(proxyHandle));
    }

    /**
     * Actually open the DWG file for reading. Do not call any method before open is finished.
     *
     * @param password
     *            to be used for file opening and decryption.
     * @param result
     *            parsing result will be stored there.
     */
    public void openSecured(String password, DwgResult result)
    {
        result.set(openSecured(proxyHandle, password));
    }

    /**
     * Adapt DWG data in terms of {@code integration}; synchronous call. Returns when all data is
     * handed out. The native proxy is released afterwards.
     *
     * @param integration
     *            object to hand out data to
     * @param progress
     *            progress info receiver
     *
     * @return {@code true} if parsing was done
     */
    public boolean parseData(DwgIntegrationInterface integration, DwgProgressInterface progress)
    {
        // A zero handle means parseData already ran, so a second call returns false without
        // touching the native side.
        final boolean isCompleted = proxyHandle != 0;

        if (isCompleted) {
            // entityCount may still be -1 here if the count is not known.
            progress.start(entityCount);
            parseData(proxyHandle, integration, progress);

            // The proxy is released right after parsing, and the handle is zeroed so finalize and
            // later calls never destroy it twice.
            destroyProxy(proxyHandle);
            proxyHandle = 0;
        }

        return isCompleted;
    }

    /**
     * Releases the native proxy if it is still allocated.
     */
    @Override
    protected void finalize()
        throws Throwable
    {
        // The zero check stops the proxy from being destroyed a second time after parseData has
        // already released it.
        if (proxyHandle != 0) {
            destroyProxy(proxyHandle);
            proxyHandle = 0;
        }
    }

    // ----------------------------------------------------------------------------
    // <Private methods>
    // ----------------------------------------------------------------------------

    /**
     * Allocate proxy object to talk to the native side.
     *
     * @return JNI-dependent address of allocated proxy.
     */
    private native long createProxy();

    /**
     * Destroy proxy object on the native side.
     *
     * @param proxyHandle
     *            JNI-dependent address of allocated proxy.
     */
    private native void destroyProxy(long proxyHandle);

    /**
     * Actually open the DWG file for reading. Do not call any method before open is finished.
     *
     * @param proxyHandle
     *            JNI-dependent address of allocated proxy.
     *
     * @return result code of opening.
     */
    private native int open(long proxyHandle);

    /**
     * Actually open the DWG file for reading. Do not call any method before open is finished.
     *
     * @param proxyHandle
     *            JNI-dependent address of allocated proxy.
     * @param password
     *            to be used for file opening and decryption.
     * @return result code of opening.
     */
    private native int openSecured(long proxyHandle, String password);

    /**
     * Adapt DWG data in terms of {@code integration}; synchronous call. Returns when all data is
     * handed out.
     *
     * @param proxyHandle
     *            JNI-dependent address of allocated proxy.
     * @param integration
     *            object to hand out data to
     * @param progress
     *            progress info receiver
     */
    private native void parseData(
        long proxyHandle, DwgIntegrationInterface integration, DwgProgressInterface progress);

    // ----------------------------------------------------------------------------
    // </Private methods>
    // ----------------------------------------------------------------------------
}
