package com.renlerex.smp.data.dataobject.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An anonymous licensing domain of a company.
 */
public class SMPAnonDomain implements Serializable {

  private static final long serialVersionUID = 1L;

  @JsonProperty
  private String name;

  public String getName() {
    return name;
  }
}
