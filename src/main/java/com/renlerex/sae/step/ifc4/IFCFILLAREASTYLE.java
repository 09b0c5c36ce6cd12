/*
 * Holds a fill style list from position 1 and a model-or-draughting flag from position 2, read
 * after the parent fills its fields. The class also serves as a presentation style select.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFILLAREASTYLE extends IFCPRESENTATIONSTYLE implements IFCPRESENTATIONSTYLESELECT {
	protected List<IFCFILLSTYLESELECT> FillStyles;
	protected IFCBOOLEAN ModelorDraughting;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		FillStyles = at(a, 1, List.class);
		ModelorDraughting = at(a, 2, IFCBOOLEAN.class);
	}
}
