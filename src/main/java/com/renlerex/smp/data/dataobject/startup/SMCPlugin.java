package com.renlerex.smp.data.dataobject.startup;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A module of the application, as reported at startup.
 */
public class SMCPlugin {

  @JsonProperty
  private String name;
  @JsonProperty
  private String version;

  public void setName(final String name) {
    this.name = name;
  }

  public void setVersion(final String version) {
    this.version = version;
  }
}
