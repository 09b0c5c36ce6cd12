package com.renlerex.licensing.common;

import java.util.Date;

/**
 * A value class containing information on the current status
 * of the users license.
 */
public class LicenseValidityResponse {

    /**
     * Fields are public and boxed, so any may be null if left unset; unboxing a null Long throws.
     */
    public LicenseHandlerStatus status;
    public Long checkoutLength;  // the length of the last checkout
    public Long secondsLeft;
    public Date expirationDate; // the current expiration of the user
    public String checkoutInfo;  // checkout info that can be sent to update a checkout through checkOut.
    public CheckoutStatus checkoutStatus;
    public Date userExpirationDate;

    public enum CheckoutStatus {
        EXISTING,
        NEW,
        EXTENDED;
    }
}
