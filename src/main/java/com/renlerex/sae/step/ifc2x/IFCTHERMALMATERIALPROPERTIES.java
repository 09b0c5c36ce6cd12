/*
 * Material property set adding heat capacity, boiling and freezing points and conductivity, read
 * from positions 1 to 4 after the parent call on the same list.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTHERMALMATERIALPROPERTIES extends IFCMATERIALPROPERTIES {
	protected IFCSPECIFICHEATCAPACITYMEASURE SpecificHeatCapacity;
	protected IFCTHERMODYNAMICTEMPERATUREMEASURE BoilingPoint;
	protected IFCTHERMODYNAMICTEMPERATUREMEASURE FreezingPoint;
	protected IFCTHERMALCONDUCTIVITYMEASURE ThermalConductivity;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SpecificHeatCapacity = at(a, 1, IFCSPECIFICHEATCAPACITYMEASURE.class);
		// Boiling and freezing points share one temperature type, so only their positions, 2 and
		// 3, keep them apart.
		BoilingPoint = at(a, 2, IFCTHERMODYNAMICTEMPERATUREMEASURE.class);
		FreezingPoint = at(a, 3, IFCTHERMODYNAMICTEMPERATUREMEASURE.class);
		ThermalConductivity = at(a, 4, IFCTHERMALCONDUCTIVITYMEASURE.class);
	}
}
