/*
 * Surface member record; after the inherited step, position 7 gives the member type and position 8
 * a positive length thickness.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALSURFACEMEMBER extends IFCSTRUCTURALMEMBER {
	protected IFCSTRUCTURALSURFACEMEMBERTYPEENUM PredefinedType;
	protected IFCPOSITIVELENGTHMEASURE Thickness;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 7, IFCSTRUCTURALSURFACEMEMBERTYPEENUM.class);
		Thickness = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
	}
}
