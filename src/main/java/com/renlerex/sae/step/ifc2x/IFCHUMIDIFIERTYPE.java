/*
 * Energy conversion device type with a humidifier predefined-type enum from attribute position 9.
 * A later setAllAttributes call overwrites a value set through the setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCHUMIDIFIERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCHUMIDIFIERTYPEENUM PredefinedType;

	public IFCHUMIDIFIERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCHUMIDIFIERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCHUMIDIFIERTYPEENUM.class);
	}
}
