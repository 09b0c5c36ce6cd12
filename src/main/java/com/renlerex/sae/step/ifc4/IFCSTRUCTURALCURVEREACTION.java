/*
 * Curve reaction record that takes its curve activity type from position 9 once the inherited step
 * has run.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALCURVEREACTION extends IFCSTRUCTURALREACTION {
	protected IFCSTRUCTURALCURVEACTIVITYTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSTRUCTURALCURVEACTIVITYTYPEENUM.class);
	}
}
