/*
 * Adds a connection geometry at position 10, after the six member fields its parent reads at 4 to
 * 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELCONNECTSWITHECCENTRICITY extends IFCRELCONNECTSSTRUCTURALMEMBER {
	protected IFCCONNECTIONGEOMETRY ConnectionConstraint;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ConnectionConstraint = at(a, 10, IFCCONNECTIONGEOMETRY.class);
	}
}
