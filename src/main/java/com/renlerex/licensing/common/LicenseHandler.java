package com.renlerex.licensing.common;

import java.util.Map;

/**
 * A checkout based licensing handler that automatically maintains the checkout
 * and acts on different checkout related events via a LicensingActionHandler.
 */
public interface LicenseHandler {
    /**
     * Checks out a new license of unspecified length (determined by server)
     * and starts a renewal timer
     *
     * @return a response containing the new license expiration
     */
    LicenseValidityResponse checkOut(String vendorString,
                                                LicensingActionHandler handler);

    /**
     * Extends an existing checkout
     *
     * @return a response containing the new license expiration
     */
    LicenseValidityResponse extendCheckOut(long secondsToExtend,
                                                      LicensingActionHandler handler);

    /**
     * Checks the validity and time to expiration of the currently active checkout
     * 
     * @return a report with license validity state and time to the expiration of checkout
     */
    LicenseValidityResponse checkValidityAndTimeToExpiration();
    
    /**
     * Checks the validity of the currently active checkout
     * and renews it in a new thread if neccessary.
     * 
     * @return a report with license validity state
     */
    LicenseValidityResponse checkValidityAndRenew(LicensingActionHandler callBack);

    /**
     * Start a new thread which queries the underlying licensing DB and updates
     * the LicensingActionHandler on changes to the current license status
     * (time to expiration and new_license_available status).
     *
     * @param handler receiver of the license status updates
     */
    void startAutomaticLicenseUpdater(LicensingActionHandler handler);

    /**
     * Stop the automatic updates
     */
    void stopAutomaticLicenseUpdater();

    /**
     * Returns the status of the automatic updater.
     *
     * @return whether the LicenseHandler is currently running the automatic updater on a separate thread
     */
    boolean isAutomaticLicenseUpdaterRunning();

    /**
     * Check in a license that was previously checked out.
     *
     * @return check in status
     */
    LicenseHandlerStatus checkIn();

    /**
     * Get machine fingerprint unique to the licensing server.
     *
     * @return A machine fingerprint string unique to the Orion Licensing Server
     */
    String getMachineFingerPrint();

    /**
     * Get any additional options from the license server.
     *
     * Example: ["LicGroupName", "Orion Primary"]
     *
     * @return A map containing option and its value pairs
     */
    Map<String, String> getOptions();
    
    /**
     * Get an offline operation ticket for deactivating, activating or exporting a license.
     *
     * @param operation:
     * 1=deactivate
     * 2=offline activate
     * 3=export current EL licenses
     *
     * @return A product specific offline activation ticket
     */
    String getOfflineLicenseActivationTicket(int operation);

    /**
     * Activates a response to EL offline activation ticket
     *
     * @param response from online server
     * @return A response containing the new license expiration
     **/
    LicenseValidityResponse activateOfflineLicense(String response);
}
