/*
 * Load-or-result record holding two lists of reinforcement lengths at positions 1 and 2 and a
 * shear ratio at position 3; position 0 goes to the inherited name.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSURFACEREINFORCEMENTAREA extends IFCSTRUCTURALLOADORRESULT {
	protected List<IFCLENGTHMEASURE> SurfaceReinforcement1;
	protected List<IFCLENGTHMEASURE> SurfaceReinforcement2;
	protected IFCRATIOMEASURE ShearReinforcement;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SurfaceReinforcement1 = at(a, 1, List.class);
		SurfaceReinforcement2 = at(a, 2, List.class);
		ShearReinforcement = at(a, 3, IFCRATIOMEASURE.class);
	}
}
