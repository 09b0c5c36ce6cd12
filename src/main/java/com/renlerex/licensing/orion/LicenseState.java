/*
 * A mutable pair of a state string and a fingerprint string; the constructor and accessors are
 * protected, so only this package and subclasses can use them.
 */
package com.renlerex.licensing.orion;

public class LicenseState {

    private String state;
    private String fingerprint;

    protected LicenseState(String state, String fingerprint) {
        this.state = state;
        this.fingerprint = fingerprint;
    }

    protected String getState() {
        return state;
    }

    protected void setState(String state) {
        this.state = state;
    }

    protected String getFingerprint() {
        return fingerprint;
    }

    protected void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

}
