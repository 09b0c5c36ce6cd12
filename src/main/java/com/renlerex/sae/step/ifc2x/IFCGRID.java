/*
 * Product holding three grid axis vectors, U, V and W, read from positions 7, 8 and 9 after the
 * product superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCGRID extends IFCPRODUCT {
	protected IFCGRIDAXIS_VECTOR UAxes;
	protected IFCGRIDAXIS_VECTOR VAxes;
	protected IFCGRIDAXIS_VECTOR WAxes;
	/**
	 * Transient and not taken from the attribute list, so setAllAttributes leaves it as it was and
	 * default serialization skips it.
	 */
	protected transient IFCRELCONTAINEDINSPATIALSTRUCTURE_VECTOR ContainedInStructure;

	public IFCGRIDAXIS_VECTOR getUAxes() {
		return UAxes;
	}

	public IFCGRIDAXIS_VECTOR getVAxes() {
		return VAxes;
	}

	public IFCGRIDAXIS_VECTOR getWAxes() {
		return WAxes;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		UAxes = at(a, 7, IFCGRIDAXIS_VECTOR.class);
		VAxes = at(a, 8, IFCGRIDAXIS_VECTOR.class);
		WAxes = at(a, 9, IFCGRIDAXIS_VECTOR.class);
	}
}
