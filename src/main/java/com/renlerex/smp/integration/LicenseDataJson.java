/*
 * Holds one licence that Jackson fills from JSON into the three annotated private fields. Callers
 * then test the licence against a machine id and the current time.
 */
package com.renlerex.smp.integration;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * A viewer licence as the service issues it (JSON): product, machine and expiry.
 */
public class LicenseDataJson {

	@JsonProperty
	private String productId;
	@JsonProperty
	private String machineId;
	@JsonProperty
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT")
	private Date expiration;

	public String getProductId() {
		return productId;
	}

	public Date getExpirationAsDate() {
		return expiration;
	}

	public boolean isValidMachineId(String id) {
		return machineId != null && machineId.equals(id);
	}

	/**
	 * A missing expiry counts as invalid. Otherwise the licence is valid only while the expiry
	 * lies strictly after the moment of the call, so an expiry equal to now is already invalid.
	 */
	public boolean isValidDate() {
		return expiration != null && expiration.after(new Date());
	}
}
