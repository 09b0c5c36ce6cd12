/*
 * Empty subclass of the relationship vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELDECOMPOSES_VECTOR extends IFCRELATIONSHIP_VECTOR {
}
