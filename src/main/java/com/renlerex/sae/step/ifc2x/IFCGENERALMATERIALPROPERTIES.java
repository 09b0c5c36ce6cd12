/*
 * Material properties with molecular weight, porosity and mass density, read from positions 1, 2
 * and 3 after the superclass call. None of the three has an accessor.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCGENERALMATERIALPROPERTIES extends IFCMATERIALPROPERTIES {
	protected IFCMOLECULARWEIGHTMEASURE MolecularWeight;
	protected IFCNORMALISEDRATIOMEASURE Porosity;
	protected IFCMASSDENSITYMEASURE MassDensity;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MolecularWeight = at(a, 1, IFCMOLECULARWEIGHTMEASURE.class);
		Porosity = at(a, 2, IFCNORMALISEDRATIOMEASURE.class);
		MassDensity = at(a, 3, IFCMASSDENSITYMEASURE.class);
	}
}
