/*
 * Serializable type with no fields beyond its serial version identifier.
 */
package com.renlerex.smp.data.dataobject.system;

import java.io.Serializable;

public class SMPCountry implements Serializable {

  private static final long serialVersionUID = 1L;
}
