/*
 * Structural member with a curve-type value from position 7. The setter lets code change it after
 * parsing, and a later parse overwrites it again.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTRUCTURALCURVEMEMBER extends IFCSTRUCTURALMEMBER {
	protected IFCSTRUCTURALCURVETYPEENUM PredefinedType;

	public IFCSTRUCTURALCURVETYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCSTRUCTURALCURVETYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 7, IFCSTRUCTURALCURVETYPEENUM.class);
	}
}
