/*
 * Collection type for building elements, adding nothing to IFCELEMENT_VECTOR.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCBUILDINGELEMENT_VECTOR extends IFCELEMENT_VECTOR {
}
