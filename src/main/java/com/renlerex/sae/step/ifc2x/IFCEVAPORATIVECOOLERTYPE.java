/*
 * Energy conversion device type with one predefined-type enum. The enum can be set through the
 * setter or read from attribute position 9 by setAllAttributes, and a later setAllAttributes call
 * overwrites any value the setter stored.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCEVAPORATIVECOOLERTYPE extends IFCENERGYCONVERSIONDEVICETYPE {
	protected IFCEVAPORATIVECOOLERTYPEENUM PredefinedType;

	public IFCEVAPORATIVECOOLERTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCEVAPORATIVECOOLERTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCEVAPORATIVECOOLERTYPEENUM.class);
	}
}
