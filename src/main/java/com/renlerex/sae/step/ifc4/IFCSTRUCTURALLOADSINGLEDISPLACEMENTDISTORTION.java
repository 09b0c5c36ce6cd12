/*
 * Displacement load that adds a curvature distortion from position 7, after the parent reads
 * positions 0 to 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALLOADSINGLEDISPLACEMENTDISTORTION extends IFCSTRUCTURALLOADSINGLEDISPLACEMENT {
	protected IFCCURVATUREMEASURE Distortion;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Distortion = at(a, 7, IFCCURVATUREMEASURE.class);
	}
}
