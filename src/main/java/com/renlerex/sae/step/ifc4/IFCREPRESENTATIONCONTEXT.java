/*
 * Holds a context identifier and type, read from positions 0 and 1; the list of representations in
 * the context is transient and not read here.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCREPRESENTATIONCONTEXT extends SuperRoot {
	protected IFCLABEL ContextIdentifier;
	protected IFCLABEL ContextType;
	protected transient List<IFCREPRESENTATION> RepresentationsInContext;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ContextIdentifier = at(a, 0, IFCLABEL.class);
		ContextType = at(a, 1, IFCLABEL.class);
	}
}
