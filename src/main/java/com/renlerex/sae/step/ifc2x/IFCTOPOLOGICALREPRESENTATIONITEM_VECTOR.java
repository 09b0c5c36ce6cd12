/*
 * Collection type for topological items, inheriting the representation-item vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCTOPOLOGICALREPRESENTATIONITEM_VECTOR extends IFCREPRESENTATIONITEM_VECTOR {
}
