/*
 * Material properties for a fuel: combustion temperature, carbon content, and the lower and higher
 * heating values. setAllAttributes reads them from positions 1 to 4 after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFUELPROPERTIES extends IFCMATERIALPROPERTIES {
	protected IFCTHERMODYNAMICTEMPERATUREMEASURE CombustionTemperature;
	protected IFCPOSITIVERATIOMEASURE CarbonContent;
	protected IFCHEATINGVALUEMEASURE LowerHeatingValue;
	protected IFCHEATINGVALUEMEASURE HigherHeatingValue;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CombustionTemperature = at(a, 1, IFCTHERMODYNAMICTEMPERATUREMEASURE.class);
		CarbonContent = at(a, 2, IFCPOSITIVERATIOMEASURE.class);
		// Both heating values use IFCHEATINGVALUEMEASURE, so only indices 3 and 4 tell lower and
		// higher apart.
		LowerHeatingValue = at(a, 3, IFCHEATINGVALUEMEASURE.class);
		HigherHeatingValue = at(a, 4, IFCHEATINGVALUEMEASURE.class);
	}
}
