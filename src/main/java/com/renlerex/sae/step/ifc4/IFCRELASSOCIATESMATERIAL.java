/*
 * Adds the relating material at position 5, after the related definitions at 4, with a getter that
 * returns it as stored.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSOCIATESMATERIAL extends IFCRELASSOCIATES {
	protected IFCMATERIALSELECT RelatingMaterial;

	public IFCMATERIALSELECT getRelatingMaterial() {
		return RelatingMaterial;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingMaterial = at(a, 5, IFCMATERIALSELECT.class);
	}
}
