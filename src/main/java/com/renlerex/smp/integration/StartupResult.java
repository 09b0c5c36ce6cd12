package com.renlerex.smp.integration;

import com.renlerex.smp.data.dataobject.startup.SMPLicensing;

/**
 * Answer of the checker startup service: the licensing details, or the error that kept them.
 */
public class StartupResult {

	private SMPLicensing licensing;
	private IntegrationError error;

	public SMPLicensing getLicensing() {
		return licensing;
	}

	public void setLicensing(SMPLicensing licensing) {
		this.licensing = licensing;
	}

	public IntegrationError getError() {
		return error;
	}

	public void setError(IntegrationError error) {
		this.error = error;
	}
}
