/*
 * Static temperature load with three temperature values: a constant part at position 1 and Y and Z
 * parts at positions 2 and 3, read after the inherited name at position 0.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALLOADTEMPERATURE extends IFCSTRUCTURALLOADSTATIC {
	protected IFCTHERMODYNAMICTEMPERATUREMEASURE DeltaTConstant;
	protected IFCTHERMODYNAMICTEMPERATUREMEASURE DeltaTY;
	protected IFCTHERMODYNAMICTEMPERATUREMEASURE DeltaTZ;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DeltaTConstant = at(a, 1, IFCTHERMODYNAMICTEMPERATUREMEASURE.class);
		DeltaTY = at(a, 2, IFCTHERMODYNAMICTEMPERATUREMEASURE.class);
		DeltaTZ = at(a, 3, IFCTHERMODYNAMICTEMPERATUREMEASURE.class);
	}
}
