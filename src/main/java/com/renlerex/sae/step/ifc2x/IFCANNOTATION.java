/*
 * IFCPRODUCT that adds only a transient ContainedInStructure field, which nothing here assigns.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCANNOTATION extends IFCPRODUCT {
	protected transient IFCRELCONTAINEDINSPATIALSTRUCTURE_VECTOR ContainedInStructure;
}
