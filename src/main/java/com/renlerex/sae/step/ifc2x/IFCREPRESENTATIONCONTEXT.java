/*
 * Reads an identifier label from position 0 and a type label from position 1. The transient vector
 * of representations is not filled from the list and has no getter.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCREPRESENTATIONCONTEXT extends SuperRoot {
	protected IFCLABEL ContextIdentifier;
	protected IFCLABEL ContextType;
	protected transient IFCREPRESENTATION_VECTOR RepresentationsInContext;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ContextIdentifier = at(a, 0, IFCLABEL.class);
		ContextType = at(a, 1, IFCLABEL.class);
	}
}
