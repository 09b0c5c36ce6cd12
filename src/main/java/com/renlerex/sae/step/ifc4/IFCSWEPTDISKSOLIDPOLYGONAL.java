/*
 * Swept disk solid that adds a fillet radius from position 5 after the parent reads 0 to 4.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSWEPTDISKSOLIDPOLYGONAL extends IFCSWEPTDISKSOLID {
	protected IFCPOSITIVELENGTHMEASURE FilletRadius;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		FilletRadius = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
	}
}
