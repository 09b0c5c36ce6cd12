/*
 * Empty subclass of the relationship vector; the connection vector types extend it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELCONNECTS_VECTOR extends IFCRELATIONSHIP_VECTOR {
}
