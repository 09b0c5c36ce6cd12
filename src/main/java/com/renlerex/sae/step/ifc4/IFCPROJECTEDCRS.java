/*
 * Coordinate reference system that adds a map projection, a map zone and a map unit, read from
 * indexes 4 to 6 after the superclass call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROJECTEDCRS extends IFCCOORDINATEREFERENCESYSTEM {
	protected IFCIDENTIFIER MapProjection;
	protected IFCIDENTIFIER MapZone;
	protected IFCNAMEDUNIT MapUnit;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MapProjection = at(a, 4, IFCIDENTIFIER.class);
		MapZone = at(a, 5, IFCIDENTIFIER.class);
		MapUnit = at(a, 6, IFCNAMEDUNIT.class);
	}
}
