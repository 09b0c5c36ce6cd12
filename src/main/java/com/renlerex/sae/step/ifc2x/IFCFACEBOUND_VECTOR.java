/*
 * Distinct collection type for face bounds, built on the topological item vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFACEBOUND_VECTOR extends IFCTOPOLOGICALREPRESENTATIONITEM_VECTOR {
}
