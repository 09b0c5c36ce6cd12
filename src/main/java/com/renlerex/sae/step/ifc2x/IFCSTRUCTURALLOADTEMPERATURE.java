/*
 * Static load from a temperature change: a constant difference and the differences across the Y
 * and Z directions, read at positions 1 to 3 after the load name at 0.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTRUCTURALLOADTEMPERATURE extends IFCSTRUCTURALLOADSTATIC {
	protected IFCTHERMODYNAMICTEMPERATUREMEASURE DeltaT_Constant;
	protected IFCTHERMODYNAMICTEMPERATUREMEASURE DeltaT_Y;
	protected IFCTHERMODYNAMICTEMPERATUREMEASURE DeltaT_Z;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DeltaT_Constant = at(a, 1, IFCTHERMODYNAMICTEMPERATUREMEASURE.class);
		DeltaT_Y = at(a, 2, IFCTHERMODYNAMICTEMPERATUREMEASURE.class);
		DeltaT_Z = at(a, 3, IFCTHERMODYNAMICTEMPERATUREMEASURE.class);
	}
}
