/*
 * Energy-conversion device type adding a predefined unitary equipment kind, read from position 9
 * after the parent call, with a getter and a setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCUNITARYEQUIPMENTTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCUNITARYEQUIPMENTTYPEENUM PredefinedType;

	public IFCUNITARYEQUIPMENTTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCUNITARYEQUIPMENTTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCUNITARYEQUIPMENTTYPEENUM.class);
	}
}
