/*
 * Reads a composite spine curve, a vector of profiles and a vector of placements from positions 0
 * to 2. The two vectors are read separately, so nothing here pairs each profile with its
 * placement.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSECTIONEDSPINE extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCCOMPOSITECURVE SpineCurve;
	protected IFCPROFILEDEF_VECTOR CrossSections;
	protected IFCAXIS2PLACEMENT3D_VECTOR CrossSectionPositions;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SpineCurve = at(a, 0, IFCCOMPOSITECURVE.class);
		CrossSections = at(a, 1, IFCPROFILEDEF_VECTOR.class);
		CrossSectionPositions = at(a, 2, IFCAXIS2PLACEMENT3D_VECTOR.class);
	}
}
