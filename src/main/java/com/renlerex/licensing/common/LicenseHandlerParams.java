/*
 * Holds the tuning values a LicenseHandler works from: an expiration warning time, a checkout
 * retry time, a checkout length and an overdraft retry time, all in seconds, plus a renew
 * frequency and a secret string. The constructor sets everything except the overdraft retry time,
 * which is only set through its setter.
 */
package com.renlerex.licensing.common;

/**
 * These are the parameters that control the operation of a LicenseHandler
 * class.
 */
public class LicenseHandlerParams {
    private long expirationWarningTime; // seconds
    private long checkoutRetryTime; // seconds
    private long checkoutLength; // seconds
    /**
     * Unlike the other durations this is a double with no unit given, so it can hold fractional
     * values.
     */
    private double renewFrequency;
    private String secret; // instead password file

    /**
     * This is not a constructor argument, so it stays 0 until setOverdraftRetryTime is called.
     */
    private long overdraftRetryTime;    // seconds

    /**
     * No value is range checked here or in the setters, so zero, negative or null inputs are
     * stored unchanged.
     */
    public LicenseHandlerParams(long expirationWarningTime, long checkoutRetryTime,
                                long checkoutLength, double renewFrequency,
                                String secret) {
        this.expirationWarningTime = expirationWarningTime;
        this.checkoutRetryTime = checkoutRetryTime;
        this.checkoutLength = checkoutLength;
        this.renewFrequency = renewFrequency;
        this.secret = secret;
    }

    public long getExpirationWarningTime() {
        return expirationWarningTime;
    }

    public void setExpirationWarningTime(long expirationWarningTime) {
        this.expirationWarningTime = expirationWarningTime;
    }

    public long getCheckoutRetryTime() {
        return checkoutRetryTime;
    }

    public void setCheckoutRetryTime(long checkoutRetryTime) {
        this.checkoutRetryTime = checkoutRetryTime;
    }

    public long getCheckoutLength() {
        return checkoutLength;
    }

    public void setCheckoutLength(long checkoutLength) {
        this.checkoutLength = checkoutLength;
    }

    public double getRenewFrequency() {
        return renewFrequency;
    }

    public void setRenewFrequency(double renewFrequency) {
        this.renewFrequency = renewFrequency;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setOverdraftRetryTime(long overdraftRetryTime) {
        this.overdraftRetryTime = overdraftRetryTime;
    }

    public long getOverdraftRetryTime() {
        return overdraftRetryTime;
    }

}
