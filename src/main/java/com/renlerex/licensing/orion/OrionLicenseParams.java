package com.renlerex.licensing.orion;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Parameters of the licence server checkout: server, domain, user and the folders of the hidden
 * files and the licence state. The folder getters end with a separator, so file names can be
 * appended directly.
 */
public class OrionLicenseParams {

    private final String product;
    private final String serverUrl;
    private final String namedDomain;
    private final String serviceName;
    private final String username;
    private final String password;
    private final String appPublicPwd;
    private int overdraft;
    private String hfileDirectory;
    private String licenseFileDirectory;
    private String proxyHost;
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;

    /**
     * The anonymous domain is not used by the checkout.
     */
    public OrionLicenseParams(String product, String serverUrl, String namedDomain, String anonDomain,
            String serviceName, String username, String password, String appPublicPwd) {
        this.product = product;
        this.serverUrl = serverUrl;
        this.namedDomain = namedDomain;
        this.serviceName = serviceName;
        this.username = username;
        this.password = password;
        this.appPublicPwd = appPublicPwd;
    }

    public String getProduct() {
        return product;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getNamedDomain() {
        return namedDomain;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAppPublicPwd() {
        return appPublicPwd;
    }

    /**
     * @return the host name of this machine, or null if it cannot be found
     */
    public String getMachineName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * No particular licence options are asked for.
     */
    public String getOptions() {
        return null;
    }

    /**
     * The checkout is not nested in another application context.
     */
    public String getNestSpec() {
        return null;
    }

    public int getOverdraft() {
        return overdraft;
    }

    public void setOverdraft(int overdraft) {
        this.overdraft = overdraft;
    }

    public String getHfileDirectory() {
        return hfileDirectory;
    }

    public void setHfileDirectory(String hfileDirectory) {
        this.hfileDirectory = withSeparator(hfileDirectory);
    }

    public String getLicenseFileDirectory() {
        return licenseFileDirectory;
    }

    public void setLicenseFileDirectory(String licenseFileDirectory) {
        this.licenseFileDirectory = withSeparator(licenseFileDirectory);
    }

    private static String withSeparator(String directory) {
        return directory.endsWith(File.separator) ? directory : directory + File.separator;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }
}
