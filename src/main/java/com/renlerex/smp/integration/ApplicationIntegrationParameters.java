/*
 * Mutable holder of four file locations with plain getters and setters. Each field starts as null
 * until it is set, and nothing here checks that the paths exist or are files rather than folders.
 * IntegrationCallBackHandler.switchToProduct returns one of these for the product it switches to.
 */
package com.renlerex.smp.integration;

import java.io.File;

/**
 * The files and folders of one product's registration and licence state.
 */
public class ApplicationIntegrationParameters {

	private File integrationConfigFile;
	private File userCertificateFile;
	private File hiddenFilesDirectory;
	private File licenseFileDirectory;

	public File getIntegrationConfigFile() {
		return integrationConfigFile;
	}

	public void setIntegrationConfigFile(File integrationConfigFile) {
		this.integrationConfigFile = integrationConfigFile;
	}

	public File getUserCertificateFile() {
		return userCertificateFile;
	}

	public void setUserCertificateFile(File userCertificateFile) {
		this.userCertificateFile = userCertificateFile;
	}

	public File getHiddenFilesDirectory() {
		return hiddenFilesDirectory;
	}

	public void setHiddenFilesDirectory(File hiddenFilesDirectory) {
		this.hiddenFilesDirectory = hiddenFilesDirectory;
	}

	public File getLicenseFileDirectory() {
		return licenseFileDirectory;
	}

	public void setLicenseFileDirectory(File licenseFileDirectory) {
		this.licenseFileDirectory = licenseFileDirectory;
	}
}
