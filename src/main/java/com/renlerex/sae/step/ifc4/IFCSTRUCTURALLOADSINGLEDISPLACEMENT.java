/*
 * Static load of single translations and rotations: after the name at position 0, positions 1 to 3
 * hold length displacements and 4 to 6 plane-angle rotations, and the distortion subtype continues
 * at position 7.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALLOADSINGLEDISPLACEMENT extends IFCSTRUCTURALLOADSTATIC {
	protected IFCLENGTHMEASURE DisplacementX;
	protected IFCLENGTHMEASURE DisplacementY;
	protected IFCLENGTHMEASURE DisplacementZ;
	protected IFCPLANEANGLEMEASURE RotationalDisplacementRX;
	protected IFCPLANEANGLEMEASURE RotationalDisplacementRY;
	protected IFCPLANEANGLEMEASURE RotationalDisplacementRZ;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DisplacementX = at(a, 1, IFCLENGTHMEASURE.class);
		DisplacementY = at(a, 2, IFCLENGTHMEASURE.class);
		DisplacementZ = at(a, 3, IFCLENGTHMEASURE.class);
		// Rotations use the plane-angle measure type, not the length type used for positions 1 to
		// 3.
		RotationalDisplacementRX = at(a, 4, IFCPLANEANGLEMEASURE.class);
		RotationalDisplacementRY = at(a, 5, IFCPLANEANGLEMEASURE.class);
		RotationalDisplacementRZ = at(a, 6, IFCPLANEANGLEMEASURE.class);
	}
}
