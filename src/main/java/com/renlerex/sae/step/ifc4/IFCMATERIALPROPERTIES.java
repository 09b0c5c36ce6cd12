/*
 * Adds a material reference, read from index 3 of the attribute list after the superclass has read
 * its own attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALPROPERTIES extends IFCEXTENDEDPROPERTIES {
	protected IFCMATERIALDEFINITION Material;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Material = at(a, 3, IFCMATERIALDEFINITION.class);
	}
}
