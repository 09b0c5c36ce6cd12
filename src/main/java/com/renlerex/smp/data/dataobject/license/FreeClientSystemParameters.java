/*
 * Write-only JSON payload: callers fill the machine, product and version strings through the
 * setters, and Jackson serialises the annotated private fields directly, since there are no
 * getters. Any field left unset is written as null.
 */
package com.renlerex.smp.data.dataobject.license;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the free registration page is told about this installation.
 */
public class FreeClientSystemParameters {

  @JsonProperty
  private String machineId;
  @JsonProperty
  private String productId;
  @JsonProperty
  private String version;

  public void setMachineId(final String machineId) {
    this.machineId = machineId;
  }

  public void setProductId(final String productId) {
    this.productId = productId;
  }

  public void setVersion(final String version) {
    this.version = version;
  }
}
