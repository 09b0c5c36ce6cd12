/*
 * Adds PredefinedType with index 9 after the inherited fields; the getter must keep the name
 * getPredefinedType for the reflective lookup in Ifc2xPredefinedTypeUtils.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCALARMTYPE extends IFCDISTRIBUTIONCONTROLELEMENTTYPE {
	protected IFCALARMTYPEENUM PredefinedType;

	public IFCALARMTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCALARMTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCALARMTYPEENUM.class);
	}
}
