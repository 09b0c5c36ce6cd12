package com.renlerex.licensing.common;

/**
 * A set of actions to be taken given the current state of licensing.
 * These functions should never block since they can be
 * called within the licensing update thread
 */
public interface LicensingActionHandler {

    /**
     * Called when the current license is nearing expiration but a new
     * license is not yet available.
     *
     * @param secondsLeft seconds to expiration
     */
    void licenseNearingExpiration(long secondsLeft);

    /**
     * Called when the current licence has expired
     */
    void licenseExpired();

    /**
     * An attempt to extend or checkout a license has failed. This may be a recoverable error.
     * Further handling should be done in licenseExpired or licenseExpirationUpdated.
     * @param retryTimer
     */
    void licenseUpdateFailedStillRetrying(long retryTimer);

    /**
     * Called when a new license is acquired.
     *
     * @param length
     */
    void licenseActivated(long length);

    /**
     * Called when an uncategorized fatal error
     * occurrs in the licensing system.
     *
     * @param exception
     */
    void licensingFatalError(Throwable exception);

    /**
     * Called when the expiration time of the current license changes
     * due to an extension or returning from a bad state.
     *
     * @param response
     */
    void licenseExpirationUpdated(LicenseValidityResponse response);

    /**
     * Called when checkout is reported as already checked out.
     *
     * @param id
     */
    void licenseAlreadyCheckedOut(String id);

    /**
     *  Called when the pool user limit has been exceeded
     */
    void poolUserLimitExceeded();

    /**
     *  Called when the license has been checked in
     */
    void licenseCheckedIn(LicenseHandlerStatus status);
}
