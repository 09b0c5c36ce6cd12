/*
 * Adds PredefinedType, assigned with index 9 after the superclass fields; Ifc2xPredefinedTypeUtils
 * finds getPredefinedType by reflection, so renaming that getter drops it from the import.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCACTUATORTYPE extends IFCDISTRIBUTIONCONTROLELEMENTTYPE {
	protected IFCACTUATORTYPEENUM PredefinedType;

	public IFCACTUATORTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCACTUATORTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCACTUATORTYPEENUM.class);
	}
}
