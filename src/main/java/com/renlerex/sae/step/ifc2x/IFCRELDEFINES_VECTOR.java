/*
 * Empty subclass of the relationship vector; two definition vectors extend it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELDEFINES_VECTOR extends IFCRELATIONSHIP_VECTOR {
}
