/*
 * Write-only startup payload that IntegrationHandler.startup posts to /startup. Callers fill it
 * through the setters, and Jackson serialises the annotated private fields.
 */
package com.renlerex.smp.data.dataobject.startup;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

/**
 * The checker's startup report to the service.
 */
public class SMCStartUp {

  /**
   * The shared mapper keeps Jackson's default for dates, so this is written as epoch milliseconds.
   */
  @JsonProperty
  private Date date;
  @JsonProperty
  private String machineName;
  @JsonProperty
  private String ip;
  @JsonProperty
  private String version;
  @JsonProperty
  private String licensingDomainTag;
  /**
   * Each entry carries a module name and version; the setter stores the caller's list itself, not
   * a copy.
   */
  @JsonProperty
  private List<SMCPlugin> pluginList;
  @JsonProperty
  private String additionalData;

  public void setDate(final Date date) {
    this.date = date;
  }

  public void setMachineName(final String machineName) {
    this.machineName = machineName;
  }

  public void setIp(final String ip) {
    this.ip = ip;
  }

  public void setVersion(final String version) {
    this.version = version;
  }

  public void setLicensingDomainTag(final String licensingDomainTag) {
    this.licensingDomainTag = licensingDomainTag;
  }

  public void setPluginList(final List<SMCPlugin> pluginList) {
    this.pluginList = pluginList;
  }

  public void setAdditionalData(final String additionalData) {
    this.additionalData = additionalData;
  }
}
