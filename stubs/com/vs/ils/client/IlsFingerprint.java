package com.vs.ils.client;

/**
 * Stand-in for the machine fingerprint of the third-party licensing library (com.vs.ils), whose
 * native library cannot be had. No fingerprint is made and none matches.
 */
public final class IlsFingerprint {

    public static final class FingerprintInfo {
        public int status;
        public String fingerprint;
    }

    private IlsFingerprint() {
    }

    public static void setLibraryAbsolutePath(String path) {
    }

    public static FingerprintInfo jmakeMachineFingerprintEx(String password, String product, boolean cpu, boolean disk, boolean network,
            boolean host) {
        FingerprintInfo info = new FingerprintInfo();
        info.status = -1;
        return info;
    }

    /**
     * @return 1: the fingerprint does not match this machine
     */
    public static int jcheckMachineFingerprintEx(String password, String fingerprint, String product, int flags) {
        return 1;
    }
}
