/*
 * Empty subclass of the relationship vector; the assignment vector types shown extend it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELASSIGNS_VECTOR extends IFCRELATIONSHIP_VECTOR {
}
