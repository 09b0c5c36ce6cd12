/*
 * Structural member for surfaces, with a surface type and a thickness read from positions 7 and 8.
 * The type also has a setter, while the thickness can only be read from outside.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTRUCTURALSURFACEMEMBER extends IFCSTRUCTURALMEMBER {
	protected IFCSTRUCTURALSURFACETYPEENUM PredefinedType;
	protected IFCPOSITIVELENGTHMEASURE Thickness;

	public IFCSTRUCTURALSURFACETYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCSTRUCTURALSURFACETYPEENUM value) {
		PredefinedType = value;
	}

	public IFCPOSITIVELENGTHMEASURE getThickness() {
		return Thickness;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 7, IFCSTRUCTURALSURFACETYPEENUM.class);
		// The varying subclass picks up at position 9, directly after this thickness.
		Thickness = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
	}
}
