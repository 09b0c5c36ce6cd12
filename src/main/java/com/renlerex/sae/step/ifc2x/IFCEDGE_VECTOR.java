/*
 * Edge vector type that adds nothing to the topological item vector it extends.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCEDGE_VECTOR extends IFCTOPOLOGICALREPRESENTATIONITEM_VECTOR {
}
