/*
 * Collection type for composite curves, adding nothing to IFCBOUNDEDCURVE_VECTOR.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCOMPOSITECURVE_VECTOR extends IFCBOUNDEDCURVE_VECTOR {
}
