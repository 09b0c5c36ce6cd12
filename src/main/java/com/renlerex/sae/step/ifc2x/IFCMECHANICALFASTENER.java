/*
 * Adds a nominal diameter and a nominal length at positions 8 and 9 after the fastener parent;
 * only the diameter has a getter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCMECHANICALFASTENER extends IFCFASTENER {
	protected IFCPOSITIVELENGTHMEASURE NominalDiameter;
	protected IFCPOSITIVELENGTHMEASURE NominalLength;

	public IFCPOSITIVELENGTHMEASURE getNominalDiameter() {
		return NominalDiameter;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		NominalDiameter = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
		NominalLength = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
	}
}
