/*
 * Serializable result of a registration, holding a certificate's raw bytes with a licensing key
 * and a user name. It is filled either by the three-argument constructor or by the empty
 * constructor followed by setters.
 */
package com.renlerex.smp.data.dataobject.registration;

import java.io.Serializable;

public class SMPRegistrationResult implements Serializable {

  /**
   * Fixed serialization id; changing it makes previously serialized instances unreadable.
   */
  private static final long serialVersionUID = -6729033659752083537L;

  private byte[] certificate;
  private String licensingKey;
  private String username;

  /**
   * Leaves all three fields null until setters are called.
   */
  public SMPRegistrationResult() {

  }

  /**
   * The certificate array is kept as the same reference, so later changes the caller makes to that
   * array show through getCertificate.
   */
  public SMPRegistrationResult(final byte[] certificate, final String licensingKey, final String username) {
    this.certificate = certificate;
    this.licensingKey = licensingKey;
    this.username = username;
  }

  public byte[] getCertificate() {
    return certificate;
  }

  public void setCertificate(final byte[] certificate) {
    this.certificate = certificate;
  }

  public String getLicensingKey() {
    return licensingKey;
  }

  public void setLicensingKey(final String licensingKey) {
    this.licensingKey = licensingKey;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(final String username) {
    this.username = username;
  }
}
