/*
 * Geometry item pairing a composite spine curve with a list of cross-section profiles and a list
 * of 3D placements, set from indices 0, 1 and 2.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSECTIONEDSPINE extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCCOMPOSITECURVE SpineCurve;
	protected List<IFCPROFILEDEF> CrossSections;
	protected List<IFCAXIS2PLACEMENT3D> CrossSectionPositions;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SpineCurve = at(a, 0, IFCCOMPOSITECURVE.class);
		CrossSections = at(a, 1, List.class);
		CrossSectionPositions = at(a, 2, List.class);
	}
}
