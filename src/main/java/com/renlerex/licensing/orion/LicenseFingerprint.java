/*
 * Wraps the IlsFingerprint native library to create and check machine fingerprints. Both
 * generateFingerprint and checkFingerprint first call setNativePath. That method builds an
 * absolute library path from the working directory, the OS type and the bitness, and passes it to
 * IlsFingerprint, so the path is rebuilt on every call. generateFingerprint makes a first call
 * with all four flags false and repeats it with them true only when that first status is
 * non-negative. checkFingerprint maps the native integer result to Complete, Partial or Failure.
 */
package com.renlerex.licensing.orion;

import com.renlerex.util.OSCheck;
import com.vs.ils.client.IlsFingerprint;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class LicenseFingerprint {

    private static final String LIB_64_BIT_APPENDIX = "64";
    private static final String LIBRARY_NAME = "ilsjfingerprint";

    private static final String WINDOWS_LIB_DIRECTORY = "\\lib\\ext\\";
    private static final String WINDOWS_LIB_DIRECTORY_DEV = "\\target\\natives\\";
    private static final String WINDOWS_EXTENSION = ".dll";

    private static final String MACOS_PREFIX = "lib";
    private static final String MACOS_LIB_DIRECTORY = "/lib/ext/";
    private static final String MACOS_LIB_DIRECTORY_DEV = "/target/natives/";
    private static final String MACOS_EXTENSION = ".jnilib";

    static final Logger LOG = LoggerFactory.getLogger(LicenseFingerprint.class);

    /**
     * The path is the working directory, then libDirectory, then ilsjfingerprint, then an optional
     * "64", then the extension. On 64-bit Windows with lib\ext present this gives
     * <dir>\lib\ext\ilsjfingerprint64.dll. On macOS the "lib" prefix is folded into libDirectory,
     * giving <dir>/lib/ext/libilsjfingerprint64.jnilib.
     */
    private static void setNativePath() {
        String currentDir = System.getProperty("user.dir");
        // Stays empty when neither candidate directory exists, so the library name is joined
        // straight onto the working directory.
        String libDirectory = "";
        String extension = "";

        String osBitStr = "";
        if (OSCheck.is64bit())
            osBitStr = LIB_64_BIT_APPENDIX;

        OSCheck.OSType osType = OSCheck.getOperatingSystemType();
        // Only Windows and MacOS set values here; any other OS leaves both the directory and the
        // extension empty.
        switch (osType) {
            case Windows: {
                // Native lib files are under lib/ext in installation package
                // In development lib files are under target/natives
                if (new File(currentDir + WINDOWS_LIB_DIRECTORY).isDirectory())
                    libDirectory = WINDOWS_LIB_DIRECTORY;
                else if (new File(currentDir + WINDOWS_LIB_DIRECTORY_DEV).isDirectory())
                    libDirectory = WINDOWS_LIB_DIRECTORY_DEV;

                extension = WINDOWS_EXTENSION;
                break;
            }
            case MacOS: {

                System.out.println("Got here");
                File dir = new File(currentDir + MACOS_LIB_DIRECTORY);
                File dir2 = new File(currentDir + MACOS_LIB_DIRECTORY_DEV);
                // The canonical paths are only printed; an IOException is printed and does not
                // stop the directory selection below.
                try {
                    System.out.println(dir.getCanonicalPath());
                    System.out.println(dir2.getCanonicalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Native lib files are under lib/ext in installation package
                // In development lib files are under target/natives
                if (new File(currentDir + MACOS_LIB_DIRECTORY).isDirectory())
                    libDirectory = MACOS_LIB_DIRECTORY + MACOS_PREFIX;
                else if (new File(currentDir + MACOS_LIB_DIRECTORY_DEV).isDirectory())
                    libDirectory = MACOS_LIB_DIRECTORY_DEV + MACOS_PREFIX;

                extension = MACOS_EXTENSION;
                break;
            }
            default:
                break;
        }

        String absPath = currentDir + libDirectory + LIBRARY_NAME + osBitStr + extension;
        LOG.debug("Loading fingerprint native from {}", absPath);
        IlsFingerprint.setLibraryAbsolutePath(absPath);
    }

    /**
     * Returns the second result when the first call's status is zero or above, otherwise returns
     * the first result unchanged so the caller sees its negative status.
     */
    protected static IlsFingerprint.FingerprintInfo generateFingerprint(String password, String product) {
        setNativePath();

        IlsFingerprint.FingerprintInfo finfo = IlsFingerprint.jmakeMachineFingerprintEx(password, product, false, false, false, false);
        if (finfo.status >= 0) {
            finfo = IlsFingerprint.jmakeMachineFingerprintEx(password, product, true, true, true, true);
        }
        return finfo;
    }


    protected enum FingerprintCheckResult {
        Complete,
        Partial,
        Failure
    }

    protected static FingerprintCheckResult checkFingerprint(String fingerprint, String password, String product) {
        setNativePath();

        // Reassigns only the local parameter, so the caller's string keeps no prefix.
        fingerprint = "anyhost:" +fingerprint;
        int iResult = IlsFingerprint.jcheckMachineFingerprintEx(password, fingerprint, product, 0);

        // Zero means Complete, any negative value means Partial, and any positive value falls
        // through to Failure; both non-zero cases are logged with their status.
        if (iResult == 0) {
            return FingerprintCheckResult.Complete;
        } else if (iResult < 0) { // negative results mean a partial match
            LOG.info("Partial fingerprint match. Status = " + iResult);
            return FingerprintCheckResult.Partial;
        }

        LOG.info("Fingerprint does not match. Status = " + iResult);
        return FingerprintCheckResult.Failure;
    }

}
