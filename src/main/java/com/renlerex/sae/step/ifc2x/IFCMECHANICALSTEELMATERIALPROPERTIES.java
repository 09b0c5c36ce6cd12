/*
 * Holds steel-specific mechanical properties on top of the inherited ones. setAllAttributes first
 * lets the superclass take its attributes, then reads seven values from list indices 6 to 12. Each
 * value is stored as its own measure type.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCMECHANICALSTEELMATERIALPROPERTIES extends IFCMECHANICALMATERIALPROPERTIES {
	protected IFCPRESSUREMEASURE YieldStress;
	protected IFCPRESSUREMEASURE UltimateStress;
	protected IFCPOSITIVERATIOMEASURE UltimateStrain;
	protected IFCMODULUSOFELASTICITYMEASURE HardeningModule;
	protected IFCPRESSUREMEASURE ProportionalStress;
	protected IFCPOSITIVERATIOMEASURE PlasticStrain;
	protected IFCRELAXATION_VECTOR Relaxations;

	@Override
	public void setAllAttributes(List a) {
		// The superclass runs first, and indices below 6 are not read here.
		super.setAllAttributes(a);
		YieldStress = at(a, 6, IFCPRESSUREMEASURE.class);
		UltimateStress = at(a, 7, IFCPRESSUREMEASURE.class);
		UltimateStrain = at(a, 8, IFCPOSITIVERATIOMEASURE.class);
		HardeningModule = at(a, 9, IFCMODULUSOFELASTICITYMEASURE.class);
		ProportionalStress = at(a, 10, IFCPRESSUREMEASURE.class);
		PlasticStrain = at(a, 11, IFCPOSITIVERATIOMEASURE.class);
		Relaxations = at(a, 12, IFCRELAXATION_VECTOR.class);
	}
}
