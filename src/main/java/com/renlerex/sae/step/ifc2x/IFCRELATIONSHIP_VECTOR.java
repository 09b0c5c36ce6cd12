/*
 * Empty subclass of the root vector; the relationship vector types extend it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELATIONSHIP_VECTOR extends IFCROOT_VECTOR {
}
