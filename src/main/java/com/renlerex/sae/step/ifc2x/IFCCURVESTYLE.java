/*
 * Reads a font, width and colour from positions 1, 2 and 3 after the superclass call; position 0
 * is not read here, and none of the three has an accessor.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCURVESTYLE extends IFCPRESENTATIONSTYLE implements IFCPRESENTATIONSTYLESELECT {
	protected IFCCURVEFONTORSCALEDCURVEFONTSELECT CurveFont;
	protected IFCSIZESELECT CurveWidth;
	protected IFCCOLOUR CurveColour;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CurveFont = at(a, 1, IFCCURVEFONTORSCALEDCURVEFONTSELECT.class);
		CurveWidth = at(a, 2, IFCSIZESELECT.class);
		CurveColour = at(a, 3, IFCCOLOUR.class);
	}
}
