/*
 * Outcome of a startup call, holding licensing data and an IntegrationError in separate fields.
 * Nothing here ties them together, so either, both or neither may be set.
 */
package com.renlerex.smp.data.dataobject.startup;

import com.renlerex.smp.integration.IntegrationError;

public class SMVStartupResult {

  private SMPSMVLicensing licensing;
  private IntegrationError error;

  public SMPSMVLicensing getLicensing() {
    return licensing;
  }

  public void setLicensing(final SMPSMVLicensing licensing) {
    this.licensing = licensing;
  }

  public IntegrationError getError() {
    return error;
  }

  public void setError(final IntegrationError error) {
    this.error = error;
  }
}
