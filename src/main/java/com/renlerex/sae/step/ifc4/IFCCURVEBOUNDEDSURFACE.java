/*
 * Bounded surface over any surface, with a list of boundary curves and an implicit-outer flag set
 * from indexes 0 to 2; unlike IFCCURVEBOUNDEDPLANE, it has no getters.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCURVEBOUNDEDSURFACE extends IFCBOUNDEDSURFACE {
	protected IFCSURFACE BasisSurface;
	protected List<IFCBOUNDARYCURVE> Boundaries;
	protected IFCBOOLEAN ImplicitOuter;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BasisSurface = at(a, 0, IFCSURFACE.class);
		Boundaries = at(a, 1, List.class);
		ImplicitOuter = at(a, 2, IFCBOOLEAN.class);
	}
}
