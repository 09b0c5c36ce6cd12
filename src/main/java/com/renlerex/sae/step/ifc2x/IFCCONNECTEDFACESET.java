/*
 * Stores the face collection taken from attribute position 0 after the superclass call;
 * getCfsFaces returns that same reference.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCONNECTEDFACESET extends IFCTOPOLOGICALREPRESENTATIONITEM {
	protected IFCFACE_VECTOR CfsFaces;

	public IFCFACE_VECTOR getCfsFaces() {
		return CfsFaces;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CfsFaces = at(a, 0, IFCFACE_VECTOR.class);
	}
}
