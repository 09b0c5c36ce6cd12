/*
 * Serializable type with no state beyond its serial version identifier.
 */
package com.renlerex.smp.data.dataobject.user;

import java.io.Serializable;

public class SMPSupportProvider implements Serializable {

  private static final long serialVersionUID = 1L;
}
