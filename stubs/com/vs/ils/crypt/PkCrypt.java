package com.vs.ils.crypt;

/**
 * Stand-in for the offline ticket encryption of the third-party licensing library (com.vs.ils),
 * which cannot be had. It makes no ticket.
 */
public final class PkCrypt {

    private PkCrypt() {
    }

    public static String makeSystemFingerprint(String state, String product, String secret, int seconds, String hosts) {
        return null;
    }
}
