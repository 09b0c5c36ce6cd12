/*
 * Places an object by a grid intersection (position 0) and a reference direction given as a select
 * value (position 1), read after the parent's fields. Both getters return the stored values.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCGRIDPLACEMENT extends IFCOBJECTPLACEMENT {
	protected IFCVIRTUALGRIDINTERSECTION PlacementLocation;
	protected IFCGRIDPLACEMENTDIRECTIONSELECT PlacementRefDirection;

	public IFCVIRTUALGRIDINTERSECTION getPlacementLocation() {
		return PlacementLocation;
	}

	public IFCGRIDPLACEMENTDIRECTIONSELECT getPlacementRefDirection() {
		return PlacementRefDirection;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PlacementLocation = at(a, 0, IFCVIRTUALGRIDINTERSECTION.class);
		// at receives the interface class here, so any class implementing
		// IFCGRIDPLACEMENTDIRECTIONSELECT can be stored.
		PlacementRefDirection = at(a, 1, IFCGRIDPLACEMENTDIRECTIONSELECT.class);
	}
}
