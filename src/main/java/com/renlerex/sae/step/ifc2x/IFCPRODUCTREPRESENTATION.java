/*
 * Groups a name, a description and a list of representations, read from positions 0 to 2.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPRODUCTREPRESENTATION extends SuperRoot {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCREPRESENTATION_VECTOR Representations;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		// Setters change only the field. A later setAllAttributes call replaces Name and
		// Description from positions 0 and 1.
		Name = value;
	}

	public IFCTEXT getDescription() {
		return Description;
	}

	public void setDescription(IFCTEXT value) {
		Description = value;
	}

	public IFCREPRESENTATION_VECTOR getRepresentations() {
		return Representations;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		// getRepresentations returns this list object itself.
		Representations = at(a, 2, IFCREPRESENTATION_VECTOR.class);
	}
}
