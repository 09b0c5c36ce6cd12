/*
 * Open profile given a thickness, read from index 3 once the superclass call has run and exposed
 * through a read-only getter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCENTERLINEPROFILEDEF extends IFCARBITRARYOPENPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE Thickness;

	public IFCPOSITIVELENGTHMEASURE getThickness() {
		return Thickness;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Thickness = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
	}
}
