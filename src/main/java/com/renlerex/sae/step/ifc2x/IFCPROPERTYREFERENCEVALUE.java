/*
 * Simple property that reads a usage label at position 2 and a referenced object at position 3.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPROPERTYREFERENCEVALUE extends IFCSIMPLEPROPERTY {
	protected IFCLABEL UsageName;
	protected IFCOBJECTREFERENCESELECT PropertyReference;

	public IFCOBJECTREFERENCESELECT getPropertyReference() {
		return PropertyReference;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		UsageName = at(a, 2, IFCLABEL.class);
		// The reference is typed as a select interface, so the object stored here can be of any
		// class that implements it.
		PropertyReference = at(a, 3, IFCOBJECTREFERENCESELECT.class);
	}
}
