/*
 * Presentation style for curves that holds a font, a width, a colour and a model-or-draughting
 * flag at indexes 1 to 4. Index 0 is not used here, and none of these fields has a getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCURVESTYLE extends IFCPRESENTATIONSTYLE implements IFCPRESENTATIONSTYLESELECT {
	protected IFCCURVEFONTORSCALEDCURVEFONTSELECT CurveFont;
	protected IFCSIZESELECT CurveWidth;
	protected IFCCOLOUR CurveColour;
	protected IFCBOOLEAN ModelOrDraughting;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CurveFont = at(a, 1, IFCCURVEFONTORSCALEDCURVEFONTSELECT.class);
		CurveWidth = at(a, 2, IFCSIZESELECT.class);
		CurveColour = at(a, 3, IFCCOLOUR.class);
		ModelOrDraughting = at(a, 4, IFCBOOLEAN.class);
	}
}
