/*
 * Jackson-mapped data holder for a license record with a machine id, a product id and an
 * expiration date. It is filled through setters or by deserialization and read back through
 * getters, with no checks or shared state.
 */
package com.renlerex.smp.data.dataobject.license;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.Date;

/**
 * Jackson uses this as the root element name only when root wrapping is enabled on the mapper.
 */
@JsonRootName("license")
public class SMVFreeLicense {

  String machineId;
  String productId;

  /**
   * Written and read as text in this pattern in GMT, so the stored instant does not shift with the
   * server's default time zone.
   */
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT")
  Date expirationDate;

  public String getMachineId() {
    return machineId;
  }

  public Date getExpirationDate() {
    return expirationDate;
  }

  public String getProductId() {
    return productId;
  }

  public void setMachineId(final String machineId) {
    this.machineId = machineId;
  }

  public void setExpirationDate(final Date expirationDate) {
    this.expirationDate = expirationDate;
  }

  public void setProductId(final String productId) {
    this.productId = productId;
  }
}
