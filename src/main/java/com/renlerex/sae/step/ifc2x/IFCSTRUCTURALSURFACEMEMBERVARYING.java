/*
 * Surface member whose thickness varies: further thickness values come from position 9 and the
 * shape aspect that locates them from position 10, after the parent's type and base thickness.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTRUCTURALSURFACEMEMBERVARYING extends IFCSTRUCTURALSURFACEMEMBER {
	protected IFCPOSITIVELENGTHMEASURE_VECTOR SubsequentThickness;
	protected IFCSHAPEASPECT VaryingThicknessLocation;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SubsequentThickness = at(a, 9, IFCPOSITIVELENGTHMEASURE_VECTOR.class);
		VaryingThicknessLocation = at(a, 10, IFCSHAPEASPECT.class);
	}
}
