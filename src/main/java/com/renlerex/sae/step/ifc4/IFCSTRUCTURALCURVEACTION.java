/*
 * Curve action record that reads two enumeration values from positions 10 and 11, after the
 * inherited step has run on the same list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALCURVEACTION extends IFCSTRUCTURALACTION {
	protected IFCPROJECTEDORTRUELENGTHENUM ProjectedOrTrue;
	protected IFCSTRUCTURALCURVEACTIVITYTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ProjectedOrTrue = at(a, 10, IFCPROJECTEDORTRUELENGTHENUM.class);
		PredefinedType = at(a, 11, IFCSTRUCTURALCURVEACTIVITYTYPEENUM.class);
	}
}
