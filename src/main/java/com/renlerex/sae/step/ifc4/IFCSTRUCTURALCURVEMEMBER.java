/*
 * Curve member record; after the inherited step it reads the member type from position 7 and the
 * axis direction from position 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALCURVEMEMBER extends IFCSTRUCTURALMEMBER {
	protected IFCSTRUCTURALCURVEMEMBERTYPEENUM PredefinedType;
	protected IFCDIRECTION Axis;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 7, IFCSTRUCTURALCURVEMEMBERTYPEENUM.class);
		Axis = at(a, 8, IFCDIRECTION.class);
	}
}
