/*
 * Mutable holder of the state of the viewer licence dialog: flags about local licences, an expiry
 * date, a registration URL, the action the user chose, and a free licence key with its user name.
 * Apart from isKeyValid, every method only stores or returns one field, so nothing here keeps the
 * flags consistent with each other. isKeyValid reads the key and the user name together, so both
 * should be set before it is called.
 */
package com.renlerex.smp.integration;

import java.net.URL;
import java.util.Date;

/**
 * State shown in the viewer licence dialog and the action the user chose there.
 */
public class SMVLoginData {

	/**
	 * The dialog outcome. userAction stays null until setUserAction is called, so readers must
	 * handle a null action.
	 */
	public enum UserAction {
		CLOSE,
		ACTIVATE_SMV_PRO,
		ACTIVATE_SMV_PRO_WITH_KEY,
		AUTHORIZE_SMV_FREE,
		RENEW_SMV_PRO_LICENSE,
		RUN_SMV_FREE
	}

	/**
	 * Unlike the other fields this one is package-private, so code in this package can write it
	 * directly as well as through the setter, and both paths change the same flag.
	 */
	boolean localSMVFreeLicenseFound;
	private boolean localExpiredSMVProLicenseFound;
	private boolean proLicenseFirstRun;
	private boolean proLicenseOfflineLeaseStarted;
	private boolean proLicenseExpiringSoon;
	private Date licenseExpirationDate;
	private URL registrationURL;
	private UserAction userAction;
	private String smvFreeLicenseKey;
	private String username;

	public boolean isLocalSMVFreeLicenseFound() {
		return localSMVFreeLicenseFound;
	}

	public void setLocalSMVFreeLicenseFound(boolean localSMVFreeLicenseFound) {
		this.localSMVFreeLicenseFound = localSMVFreeLicenseFound;
	}

	public boolean isLocalExpiredSMVProLicenseFound() {
		return localExpiredSMVProLicenseFound;
	}

	public void setLocalExpiredSMVProLicenseFound(boolean localExpiredSMVProLicenseFound) {
		this.localExpiredSMVProLicenseFound = localExpiredSMVProLicenseFound;
	}

	public boolean isProLicenseFirstRun() {
		return proLicenseFirstRun;
	}

	public void setProLicenseFirstRun(boolean proLicenseFirstRun) {
		this.proLicenseFirstRun = proLicenseFirstRun;
	}

	public boolean isProLicenseOfflineLeaseStarted() {
		return proLicenseOfflineLeaseStarted;
	}

	public void setProLicenseOfflineLeaseStarted(boolean proLicenseOfflineLeaseStarted) {
		this.proLicenseOfflineLeaseStarted = proLicenseOfflineLeaseStarted;
	}

	public boolean isProLicenseExpiringSoon() {
		return proLicenseExpiringSoon;
	}

	public void setProLicenseExpiringSoon(boolean proLicenseExpiringSoon) {
		this.proLicenseExpiringSoon = proLicenseExpiringSoon;
	}

	public Date getLicenseExpirationDate() {
		return licenseExpirationDate;
	}

	public void setLicenseExpirationDate(Date licenseExpirationDate) {
		this.licenseExpirationDate = licenseExpirationDate;
	}

	public URL getRegistrationURL() {
		return registrationURL;
	}

	public void setRegistrationURL(URL registrationURL) {
		this.registrationURL = registrationURL;
	}

	public UserAction getUserAction() {
		return userAction;
	}

	public void setUserAction(UserAction userAction) {
		this.userAction = userAction;
	}

	public String getSmvFreeLicenseKey() {
		return smvFreeLicenseKey;
	}

	public void setSmvFreeLicenseKey(String smvFreeLicenseKey) {
		this.smvFreeLicenseKey = smvFreeLicenseKey;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * A key is valid when it decodes to a free licence for the user name.
	 */
	public boolean isKeyValid() {
		// The key is checked again on every call rather than cached, so changing the key or the
		// user name changes the result. A null result from IntegrationHandler.decodeSMVFreeLicense
		// marks the key invalid.
		return IntegrationHandler.decodeSMVFreeLicense(smvFreeLicenseKey, username) != null;
	}
}
