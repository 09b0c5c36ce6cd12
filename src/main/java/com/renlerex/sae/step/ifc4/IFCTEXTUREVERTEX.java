/*
 * Holds one vertex's parameter values as a list read from position 0 after the superclass call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTEXTUREVERTEX extends IFCPRESENTATIONITEM {
	protected List<IFCPARAMETERVALUE> Coordinates;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Coordinates = at(a, 0, List.class);
	}
}
