package com.renlerex.smp.data.dataobject.system;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of the results of a query.
 */
public class SMPResult<T> {

  @JsonProperty
  private List<T> results;

  public List<T> getResults() {
    return results;
  }
}
