/*
 * Rectangle profile with X and Y dimensions at indexes 3 and 4, read after the parameterized
 * profile attributes. Both getters return the stored measures, which are null when unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRECTANGLEPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE XDim;
	protected IFCPOSITIVELENGTHMEASURE YDim;

	public IFCPOSITIVELENGTHMEASURE getXDim() {
		return XDim;
	}

	public IFCPOSITIVELENGTHMEASURE getYDim() {
		return YDim;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		XDim = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		YDim = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
	}
}
