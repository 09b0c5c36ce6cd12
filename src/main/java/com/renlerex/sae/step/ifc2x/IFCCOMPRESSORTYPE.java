/*
 * Adds a predefined-type value to the inherited attributes, read from attribute position 9 once
 * the superclass setAllAttributes call has run.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCOMPRESSORTYPE extends IFCFLOWMOVINGDEVICETYPE {
	protected IFCCOMPRESSORTYPEENUM PredefinedType;

	public IFCCOMPRESSORTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCOMPRESSORTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCOMPRESSORTYPEENUM.class);
	}
}
