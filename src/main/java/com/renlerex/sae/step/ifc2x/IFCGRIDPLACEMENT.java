/*
 * Object placement defined by two virtual grid intersections, a location and a reference
 * direction, read from positions 0 and 1.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCGRIDPLACEMENT extends IFCOBJECTPLACEMENT {
	protected IFCVIRTUALGRIDINTERSECTION PlacementLocation;
	protected IFCVIRTUALGRIDINTERSECTION PlacementRefDirection;

	public IFCVIRTUALGRIDINTERSECTION getPlacementLocation() {
		return PlacementLocation;
	}

	public IFCVIRTUALGRIDINTERSECTION getPlacementRefDirection() {
		return PlacementRefDirection;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Both fields share one type, so only the indices 0 and 1 keep location and direction
		// apart.
		PlacementLocation = at(a, 0, IFCVIRTUALGRIDINTERSECTION.class);
		PlacementRefDirection = at(a, 1, IFCVIRTUALGRIDINTERSECTION.class);
	}
}
