package com.renlerex.smp.integration;

/**
 * The login a user gives: a user name (an e-mail address) with the service password, or an
 * e-mail address with a licence key. The licensing password is the one the service hands out at
 * registration.
 */
public class IntegrationLoginDetails {

	private final String username;
	private final String password;
	private final String licenseKey;
	private String licensingPassword;

	public IntegrationLoginDetails(String username, String password) {
		this(username, password, null);
	}

	public IntegrationLoginDetails(String username, String password, String licenseKey) {
		this.username = username;
		this.password = password;
		this.licenseKey = licenseKey;
	}

	public String getUsername() {
		return username;
	}

	String getPassword() {
		return password;
	}

	String getLicenseKey() {
		return licenseKey;
	}

	public String getLicensingPassword() {
		return licensingPassword;
	}

	public void setLicensingPassword(String licensingPassword) {
		this.licensingPassword = licensingPassword;
	}

	/**
	 * Registration always goes through the service; there is no offline registration.
	 */
	public boolean getOnline() {
		return true;
	}
}
