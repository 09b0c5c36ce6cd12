/*
 * Material properties extended by nine optical values, each a positive ratio measure.
 * setAllAttributes lets the superclass read first, then fills the fields in declaration order from
 * indices 1 to 9, so index 0 is left to the superclass. There are no getters, so the values are
 * reachable only from subclasses or this package.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCOPTICALMATERIALPROPERTIES extends IFCMATERIALPROPERTIES {
	protected IFCPOSITIVERATIOMEASURE VisibleTransmittance;
	protected IFCPOSITIVERATIOMEASURE SolarTransmittance;
	protected IFCPOSITIVERATIOMEASURE ThermalIrTransmittance;
	protected IFCPOSITIVERATIOMEASURE ThermalIrEmissivityBack;
	protected IFCPOSITIVERATIOMEASURE ThermalIrEmissivityFront;
	protected IFCPOSITIVERATIOMEASURE VisibleReflectanceBack;
	protected IFCPOSITIVERATIOMEASURE VisibleReflectanceFront;
	protected IFCPOSITIVERATIOMEASURE SolarReflectanceFront;
	protected IFCPOSITIVERATIOMEASURE SolarReflectanceBack;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		VisibleTransmittance = at(a, 1, IFCPOSITIVERATIOMEASURE.class);
		SolarTransmittance = at(a, 2, IFCPOSITIVERATIOMEASURE.class);
		ThermalIrTransmittance = at(a, 3, IFCPOSITIVERATIOMEASURE.class);
		ThermalIrEmissivityBack = at(a, 4, IFCPOSITIVERATIOMEASURE.class);
		ThermalIrEmissivityFront = at(a, 5, IFCPOSITIVERATIOMEASURE.class);
		VisibleReflectanceBack = at(a, 6, IFCPOSITIVERATIOMEASURE.class);
		VisibleReflectanceFront = at(a, 7, IFCPOSITIVERATIOMEASURE.class);
		// Indices 8 and 9 give front then back, the reverse of the back-then-front order used for
		// the visible reflectance and thermal emissivity pairs above.
		SolarReflectanceFront = at(a, 8, IFCPOSITIVERATIOMEASURE.class);
		SolarReflectanceBack = at(a, 9, IFCPOSITIVERATIOMEASURE.class);
	}
}
