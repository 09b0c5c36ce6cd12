/*
 * Point whose only state is its coordinate list, read from index 0; equality and hashing use that
 * list alone.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;
import java.util.Objects;

public class IFCCARTESIANPOINT extends IFCPOINT implements IFCTRIMMINGSELECT {
	protected IFCLENGTHMEASURE_VECTOR Coordinates;

	public IFCLENGTHMEASURE_VECTOR getCoordinates() {
		return Coordinates;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Coordinates = at(a, 0, IFCLENGTHMEASURE_VECTOR.class);
	}

	@Override
	public boolean equals(Object o) {
		// Matches any IFCCARTESIANPOINT, subclasses included. Because of Objects.equals, two
		// points whose Coordinates are both null count as equal.
		return o instanceof IFCCARTESIANPOINT && Objects.equals(Coordinates, ((IFCCARTESIANPOINT) o).Coordinates);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(Coordinates);
	}
}
