/*
 * Adds FillStyleTarget and GlobalOrLocal, assigned with indices 3 and 4 after the fields of
 * IFCANNOTATIONOCCURRENCE; neither has an accessor here.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCANNOTATIONFILLAREAOCCURRENCE extends IFCANNOTATIONOCCURRENCE {
	protected IFCPOINT FillStyleTarget;
	protected IFCGLOBALORLOCALENUM GlobalOrLocal;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		FillStyleTarget = at(a, 3, IFCPOINT.class);
		GlobalOrLocal = at(a, 4, IFCGLOBALORLOCALENUM.class);
	}
}
