/*
 * Point given by a coordinate list read from attribute position 0; equals and hashCode depend on
 * that list alone.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;
import java.util.Objects;

public class IFCCARTESIANPOINT extends IFCPOINT implements IFCTRIMMINGSELECT {
	protected List<IFCLENGTHMEASURE> Coordinates;

	public List<IFCLENGTHMEASURE> getCoordinates() {
		return Coordinates;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Coordinates = at(a, 0, List.class);
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test also accepts subclasses, and two points whose lists are both null
		// are equal and both hash to 0.
		return o instanceof IFCCARTESIANPOINT && Objects.equals(Coordinates, ((IFCCARTESIANPOINT) o).Coordinates);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(Coordinates);
	}
}
