/*
 * Parameterized profile with the same two semi-axis fields as IFCELLIPSE, but read from positions
 * 3 and 4 instead of 1 and 2, after the super call. Each semi-axis has its own getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCELLIPSEPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE SemiAxis1;
	protected IFCPOSITIVELENGTHMEASURE SemiAxis2;

	public IFCPOSITIVELENGTHMEASURE getSemiAxis1() {
		return SemiAxis1;
	}

	public IFCPOSITIVELENGTHMEASURE getSemiAxis2() {
		return SemiAxis2;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SemiAxis1 = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		SemiAxis2 = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
	}
}
