/*
 * Write-only startup payload of the viewer, which IntegrationHandler.smvStartup posts to
 * /smvstartup. Callers set each field, and Jackson writes the annotated private fields, including
 * any left null.
 */
package com.renlerex.smp.data.dataobject.startup;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * The viewer's startup report to the service.
 */
public class SMVStartUp {

  /**
   * Serialised as epoch milliseconds, because the shared mapper leaves Jackson's date default in
   * place.
   */
  @JsonProperty
  private Date date;
  @JsonProperty
  private String clientName;
  @JsonProperty
  private String productId;
  @JsonProperty
  private String version;
  @JsonProperty
  private String machineName;
  @JsonProperty
  private String ip;
  @JsonProperty
  private String machineId;
  @JsonProperty
  private String additionalData;

  public void setDate(final Date date) {
    this.date = date;
  }

  public void setClientName(final String clientName) {
    this.clientName = clientName;
  }

  public void setProductId(final String productId) {
    this.productId = productId;
  }

  public void setVersion(final String version) {
    this.version = version;
  }

  public void setMachineName(final String machineName) {
    this.machineName = machineName;
  }

  public void setIp(final String ip) {
    this.ip = ip;
  }

  public void setMachineId(final String machineId) {
    this.machineId = machineId;
  }

  public void setAdditionalData(final String additionalData) {
    this.additionalData = additionalData;
  }
}
