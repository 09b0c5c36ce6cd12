/*
 * Subtraction feature element that reads its feature length from position 8 of the attribute list,
 * after the inherited attributes are set.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCEDGEFEATURE extends IFCFEATUREELEMENTSUBTRACTION {
	protected IFCPOSITIVELENGTHMEASURE FeatureLength;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		FeatureLength = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
	}
}
