/*
 * Reads an orientation, a concentration exponent and two positive plane angles for spread and beam
 * width from positions 9 to 12.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLIGHTSOURCESPOT extends IFCLIGHTSOURCEPOSITIONAL {
	protected IFCDIRECTION Orientation;
	protected IFCREAL ConcentrationExponent;
	protected IFCPOSITIVEPLANEANGLEMEASURE SpreadAngle;
	protected IFCPOSITIVEPLANEANGLEMEASURE BeamWidthAngle;

	@Override
	public void setAllAttributes(List a) {
		// The base light source fills positions 0 to 3 and the positional light 4 to 8, so 4 + 5 =
		// 9 is the first index left for this class.
		super.setAllAttributes(a);
		Orientation = at(a, 9, IFCDIRECTION.class);
		ConcentrationExponent = at(a, 10, IFCREAL.class);
		SpreadAngle = at(a, 11, IFCPOSITIVEPLANEANGLEMEASURE.class);
		BeamWidthAngle = at(a, 12, IFCPOSITIVEPLANEANGLEMEASURE.class);
	}
}
