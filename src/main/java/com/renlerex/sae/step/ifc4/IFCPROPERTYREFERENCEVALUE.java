/*
 * Simple property that holds a usage text at index 2 and a referenced object at index 3. Only the
 * reference has a getter, and it returns null when unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROPERTYREFERENCEVALUE extends IFCSIMPLEPROPERTY {
	protected IFCTEXT UsageName;
	protected IFCOBJECTREFERENCESELECT PropertyReference;

	public IFCOBJECTREFERENCESELECT getPropertyReference() {
		return PropertyReference;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		UsageName = at(a, 2, IFCTEXT.class);
		PropertyReference = at(a, 3, IFCOBJECTREFERENCESELECT.class);
	}
}
