/*
 * Adds the represented material at position 3, after the product representation's own attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALDEFINITIONREPRESENTATION extends IFCPRODUCTREPRESENTATION {
	protected IFCMATERIAL RepresentedMaterial;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RepresentedMaterial = at(a, 3, IFCMATERIAL.class);
	}
}
