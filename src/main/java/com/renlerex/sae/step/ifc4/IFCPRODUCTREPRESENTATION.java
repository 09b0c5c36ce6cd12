/*
 * Representation container with a name, a description and a list of representations at indexes 0
 * to 2. getRepresentations returns the list unchanged, so it can be null when unset.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPRODUCTREPRESENTATION extends SuperRoot {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected List<IFCREPRESENTATION> Representations;

	public List<IFCREPRESENTATION> getRepresentations() {
		return Representations;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		Representations = at(a, 2, List.class);
	}
}
