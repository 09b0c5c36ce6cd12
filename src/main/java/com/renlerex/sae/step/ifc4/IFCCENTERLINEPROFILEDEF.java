/*
 * Open profile that adds a positive thickness, read from attribute position 3 after the inherited
 * profile attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCENTERLINEPROFILEDEF extends IFCARBITRARYOPENPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE Thickness;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Thickness = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
	}
}
