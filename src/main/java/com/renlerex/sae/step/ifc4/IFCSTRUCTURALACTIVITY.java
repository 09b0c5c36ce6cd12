/*
 * Product subtype holding an applied load and a global-or-local choice at indices 7 and 8, plus a
 * transient list of assignments to structural items.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALACTIVITY extends IFCPRODUCT {
	protected IFCSTRUCTURALLOAD AppliedLoad;
	protected IFCGLOBALORLOCALENUM GlobalOrLocal;
	protected transient List<IFCRELCONNECTSSTRUCTURALACTIVITY> AssignedToStructuralItem;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		AppliedLoad = at(a, 7, IFCSTRUCTURALLOAD.class);
		GlobalOrLocal = at(a, 8, IFCGLOBALORLOCALENUM.class);
	}
}
