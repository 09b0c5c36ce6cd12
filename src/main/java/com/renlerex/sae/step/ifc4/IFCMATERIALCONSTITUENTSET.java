/*
 * Groups constituents under a name and description, holding them as a raw list at position 2 whose
 * element type is not checked.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALCONSTITUENTSET extends IFCMATERIALDEFINITION {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected List<IFCMATERIALCONSTITUENT> MaterialConstituents;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		MaterialConstituents = at(a, 2, List.class);
	}
}
