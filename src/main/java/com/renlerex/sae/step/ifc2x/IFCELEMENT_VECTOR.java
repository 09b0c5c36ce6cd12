/*
 * Distinct collection type for element references; all its behavior comes from IFCPRODUCT_VECTOR.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCELEMENT_VECTOR extends IFCPRODUCT_VECTOR {
}
