/*
 * Distinct collection type for faces, built on the topological item vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFACE_VECTOR extends IFCTOPOLOGICALREPRESENTATIONITEM_VECTOR {
}
