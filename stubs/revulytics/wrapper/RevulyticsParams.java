/*
 * Each setter has an empty body, so calling any of them, in any order or with null, changes no
 * state and returns normally.
 */
package revulytics.wrapper;

/**
 * Stand-in for the usage analytics library's parameters (revulytics), which cannot be had. The
 * values are not kept, since nothing is sent.
 */
public class RevulyticsParams {

    public void setAesKeyHex(String value) {
    }

    public void setAppName(String value) {
    }

    public void setConfigFilePath(String value) {
    }

    public void setMultiSessionEnabled(boolean value) {
    }

    public void setProductBuildNumber(String value) {
    }

    public void setProductEdition(String value) {
    }

    public void setProductID(String value) {
    }

    public void setProductLanguage(String value) {
    }

    public void setProductVersion(String value) {
    }

    public void setProtocol(RevulyticsConnectionType value) {
    }

    public void setReachOutOnAutoSync(boolean value) {
    }

    public void setServerURL(String value) {
    }

    public void setSessionID(String value) {
    }

    public void setHost(String value) {
    }

    public void setPort(int value) {
    }

    public void setUsername(String value) {
    }

    public void setPassword(String value) {
    }

    public void setLicenseKeyType(String value) {
    }
}
