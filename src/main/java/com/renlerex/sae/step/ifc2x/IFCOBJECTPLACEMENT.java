/*
 * Placement base with two transient vectors, neither of which is filled or exposed here.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;

public class IFCOBJECTPLACEMENT extends SuperRoot {
	protected transient IFCPRODUCT_VECTOR PlacesObject;
	protected transient IFCLOCALPLACEMENT_VECTOR ReferencedByPlacements;
}
