/*
 * Collection type for bounded curves, adding nothing to IFCCURVE_VECTOR.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCBOUNDEDCURVE_VECTOR extends IFCCURVE_VECTOR {
}
