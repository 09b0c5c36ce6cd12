/*
 * Places an object relative to another placement, with PlacementRelTo at position 0 and the
 * relative axis placement at position 1, both exposed by getters.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLOCALPLACEMENT extends IFCOBJECTPLACEMENT {
	/**
	 * Typed as the base placement, so it can hold another IFCLOCALPLACEMENT and form a chain of
	 * relative placements.
	 */
	protected IFCOBJECTPLACEMENT PlacementRelTo;
	protected IFCAXIS2PLACEMENT RelativePlacement;

	public IFCOBJECTPLACEMENT getPlacementRelTo() {
		return PlacementRelTo;
	}

	public IFCAXIS2PLACEMENT getRelativePlacement() {
		return RelativePlacement;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PlacementRelTo = at(a, 0, IFCOBJECTPLACEMENT.class);
		RelativePlacement = at(a, 1, IFCAXIS2PLACEMENT.class);
	}
}
