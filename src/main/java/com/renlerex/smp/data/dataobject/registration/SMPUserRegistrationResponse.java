/*
 * Mutable holder for a user registration reply: a numeric status code and a password URL, set and
 * read only through accessors.
 */
package com.renlerex.smp.data.dataobject.registration;

public class SMPUserRegistrationResponse {

  /**
   * A primitive int, so it reads 0 when never set.
   */
  int statusCode;
  String passwordUrl;

  public String getPasswordUrl() {
    return passwordUrl;
  }

  public void setPasswordUrl(final String passwordUrl) {
    this.passwordUrl = passwordUrl;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(final int statusCode) {
    this.statusCode = statusCode;
  }
}
