/*
 * Adds viscosity, two moduli, Poisson ratio and thermal expansion at positions 1 to 5, after the
 * material at position 0; the concrete subclass continues at 6.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCMECHANICALMATERIALPROPERTIES extends IFCMATERIALPROPERTIES {
	protected IFCDYNAMICVISCOSITYMEASURE DynamicViscosity;
	protected IFCMODULUSOFELASTICITYMEASURE YoungModulus;
	protected IFCMODULUSOFELASTICITYMEASURE ShearModulus;
	protected IFCPOSITIVERATIOMEASURE PoissonRatio;
	protected IFCTHERMALEXPANSIONCOEFFICIENTMEASURE ThermalExpansionCoefficient;

	@Override
	public void setAllAttributes(List a) {
		// Young and shear moduli share one type, so only their order, 2 then 3, separates them;
		// any change here shifts the concrete subclass's indexes too.
		super.setAllAttributes(a);
		DynamicViscosity = at(a, 1, IFCDYNAMICVISCOSITYMEASURE.class);
		YoungModulus = at(a, 2, IFCMODULUSOFELASTICITYMEASURE.class);
		ShearModulus = at(a, 3, IFCMODULUSOFELASTICITYMEASURE.class);
		PoissonRatio = at(a, 4, IFCPOSITIVERATIOMEASURE.class);
		ThermalExpansionCoefficient = at(a, 5, IFCTHERMALEXPANSIONCOEFFICIENTMEASURE.class);
	}
}
