/*
 * Carries the outcome of a native DWG operation as an integer code plus an optional text argument,
 * and maps the code to a localized message from DwgPlugin's resource bundle. The sign and range of
 * the code classify it: negative codes are failures, 0 to 9 are success variants, and codes above
 * 10 are informational. Both setters return the same object, so a result can be set and read in
 * one expression, as getVersionNumber does.
 */
package com.renlerex.saf.plugins.dwgplugin;

import com.renlerex.saf.core.DefaultPlugIn;

import java.util.ResourceBundle;

@SuppressWarnings("JavaDoc")
public class DwgResult
{
    public static final int XREF_UNREFERENCED = 23;
    public static final int XREF_FILE_NOT_FOUND = 22;
    public static final int XREF_UNRESOLVED = 21;
    public static final int NO_OBJECTS = 11;
    public static final int USER_ABORTED = 3;
    public static final int PARTIALLY_SUCCEEDED = 2;
    public static final int SUCCEEDED = 1;
    public static final int ALREADY_DONE = 0;
    // errors
    public static final int UNSPECIFIED_ERROR = -1;
    public static final int NOT_SUPPORTED = -2;
    public static final int LOW_MEMORY = -3;
    public static final int JNI_NOT_AVAILABLE = -4;
    public static final int DLL_NOT_LOADED = -11;
    public static final int DLL_NOT_INITIALIZED = -12;
    public static final int FILE_NOT_FOUND = -21;
    public static final int FILE_CORRUPTED = -22;
    public static final int INVALID_PASSWORD = -23;
    public static final int FILE_CANNOT_READ = -31;
    public static final int EVALUATION_FAILED = -32;
    public static final int OBJECT_LOADING_ERROR = -41;

    /**
     * Starts as SUCCEEDED, so a result that was never set reads as a full success.
     */
    private int code = SUCCEEDED;
    private String arg1 = null;

    public boolean isFailed()
    {
        // Example: DLL_NOT_LOADED (-11) and every other error constant count as failed;
        // USER_ABORTED (3) does not.
        return code < 0;
    }

    public boolean isInfo()
    {
        // Covers NO_OBJECTS (11) and the XREF codes 21 to 23; a code of exactly 10 is neither info
        // nor somewhat succeeded.
        return code > 10;
    }

    public boolean isFullySucceeded()
    {
        return code == SUCCEEDED;
    }

    public boolean isSomeWhatSucceeded()
    {
        // True for ALREADY_DONE, SUCCEEDED, PARTIALLY_SUCCEEDED and USER_ABORTED, since each lies
        // between 0 and 9.
        return code >= 0 && code < 10;
    }

    /**
     * @return a error or warning message which mostly contains parameter which
     *         varies.
     */
    public String getVaryingArgument()
    {
        return arg1;
    }

    public DwgResult set(int code)
    {
        this.code = code;
        // Clears any argument left from an earlier set, so toLongDescription cannot show a stale
        // detail.
        this.arg1 = null;
        return this;
    }

    public DwgResult set(int code, String arg1)
    {
        this.code = code;
        this.arg1 = arg1;
        return this;
    }

    public String toLongDescription()
    {
        String desc = this.toString();
        if (arg1 != null) {
            // Example: DLL_NOT_LOADED set with a link error's text gives the localized message, a
            // dash, then that error text.
            desc = desc + " - " + arg1;
        }
        return desc;
    }

    @Override
    public String toString()
    {
        // Each message is looked up in DwgPlugin's bundle under the key DwgResult followed by a
        // dot and the constant's name.
        ResourceBundle res = DefaultPlugIn.getResources(DwgPlugin.class);

        String desc;
        switch (this.code) {
        case UNSPECIFIED_ERROR:
            desc = res.getString("DwgResult.UNSPECIFIED_ERROR");
            break;
        case OBJECT_LOADING_ERROR:
            desc = res.getString("DwgResult.OBJECT_LOADING_ERROR");
            break;
        case EVALUATION_FAILED:
            desc = res.getString("DwgResult.EVALUATION_FAILED");
            break;
        case ALREADY_DONE:
            desc = res.getString("DwgResult.ALREADY_DONE");
            break;
        case SUCCEEDED:
            desc = res.getString("DwgResult.SUCCEEDED");
            break;
        case PARTIALLY_SUCCEEDED:
            desc = res.getString("DwgResult.PARTIALLY_SUCCEEDED");
            break;
        case XREF_UNRESOLVED:
            desc = res.getString("DwgResult.XREF_UNRESOLVED");
            break;
        case XREF_FILE_NOT_FOUND:
            desc = res.getString("DwgResult.XREF_FILE_NOT_FOUND");
            break;
        case XREF_UNREFERENCED:
            desc = res.getString("DwgResult.XREF_UNREFERENCED");
            break;
        case NO_OBJECTS:
            desc = res.getString("DwgResult.NO_OBJECTS");
            break;
        case NOT_SUPPORTED:
            desc = res.getString("DwgResult.NOT_SUPPORTED");
            break;
        case JNI_NOT_AVAILABLE:
            desc = res.getString("DwgResult.JNI_NOT_AVAILABLE");
            break;
        case LOW_MEMORY:
            desc = res.getString("DwgResult.LOW_MEMORY");
            break;
        case DLL_NOT_LOADED:
            desc = res.getString("DwgResult.DLL_NOT_LOADED");
            break;
        case DLL_NOT_INITIALIZED:
            desc = res.getString("DwgResult.DLL_NOT_INITIALIZED");
            break;
        case FILE_NOT_FOUND:
            desc = res.getString("DwgResult.FILE_NOT_FOUND");
            break;
        case FILE_CORRUPTED:
            desc = res.getString("DwgResult.FILE_CORRUPTED");
            break;
        case INVALID_PASSWORD:
            desc = res.getString("DwgResult.INVALID_PASSWORD");
            break;
        case FILE_CANNOT_READ:
            desc = res.getString("DwgResult.FILE_CANNOT_READ");
            break;
        case USER_ABORTED:
            desc = res.getString("DwgResult.USER_ABORTED");
            break;
        default:
            // Any code without a case here shows as three question marks instead of throwing.
            desc = "???";
        }

        return desc;
    }
}
