/*
 * JSON model holding a single version number string, which Jackson fills.
 */
package com.renlerex.smp.data.dataobject.product;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SMPVersion {

  @JsonProperty
  private String number;

  public String getNumber() {
    return number;
  }
}
