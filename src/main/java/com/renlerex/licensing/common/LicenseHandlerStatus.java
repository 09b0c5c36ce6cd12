package com.renlerex.licensing.common;

/**
 * SUCCESS and SUCCESS_OVERDRAFT both leave a usable license, the latter after a failed renewal.
 * FAILED_RETRYING differs from FAILED in that retries continue, matching
 * LicensingActionHandler.licenseUpdateFailedStillRetrying.
 */
public enum LicenseHandlerStatus {
	/**
	 * License operation succeeded.
	 */
	SUCCESS,
	/**
	 * License is expired.
	 */
	EXPIRED,
	/**
	 * License renewal failed, but still retrying.
	 */
	FAILED_RETRYING,
	/**
	 * License renewal failed.
	 */
	FAILED,
	/**
	 * License Server is inaccessible.
	 */
	LICENSE_SERVER_INACCESSIBLE,
	/**
	 * License Server responded with invalid checkout info.
	 */
	LICENSE_SERVER_INVALID_CHECKOUT_DATA,
	/**
	 * License Server responded with disabled product domain user.
	 */
	LICENSE_SERVER_DISABLED_PRODUCT_DOMAIN_USER,
	/**
	 * License Server denied access.
	 */
	LICENSE_SERVER_ACCESS_DENIED,
	/**
	 * License Server responded with licensing failure.
	 */
	LICENSE_SERVER_LICENSING_FAILED,
	/**
	 * License Server responded with license pool user limit exceeded.
	 */
	LICENSE_SERVER_LICENSE_POOL_USER_LIMIT_EXCEEDED,
	/**
	 * License already checked out.
	 */
	LICENSE_SERVER_LICENSE_ALREADY_CHECKED_OUT,
	/**
	 * Other non-specified error.
	 */
	OTHER_NONSPECIFIED_ERROR,
    /**
     * Error occurred during fingerprint check.
     */
    MACHINE_FINGERPRINT_CHECKING_ERROR,
    /**
     * Error occurred during fingerprint generation.
     */
    MACHINE_FINGERPRINT_GENERATION_ERROR,
    /**
     * Secure data is invalid.
     */
    POSSIBLE_TIMESTAMP_TAMPERING_DETECTED,
    /**
     * Secure data persistence failed
     */
    FAILED_PERSISTING_LICENSE_STATE,
    /**
     * Renewal failed, but overdraft available
     */
    SUCCESS_OVERDRAFT
}
