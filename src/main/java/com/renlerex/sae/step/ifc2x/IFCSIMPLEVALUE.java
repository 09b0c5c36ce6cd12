/*
 * Marker interface narrowing IFCVALUE; it declares no methods.
 */
package com.renlerex.sae.step.ifc2x;

public interface IFCSIMPLEVALUE extends IFCVALUE {
}
