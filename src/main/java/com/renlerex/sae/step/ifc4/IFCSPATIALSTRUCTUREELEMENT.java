/*
 * Spatial element adding a CompositionType at index 8, right after LongName at 7.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSPATIALSTRUCTUREELEMENT extends IFCSPATIALELEMENT {
	protected IFCELEMENTCOMPOSITIONENUM CompositionType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CompositionType = at(a, 8, IFCELEMENTCOMPOSITIONENUM.class);
	}
}
