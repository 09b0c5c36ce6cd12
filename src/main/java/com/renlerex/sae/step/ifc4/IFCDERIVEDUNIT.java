/*
 * Unit made of a list of unit elements, a unit kind and an optional label, each read by position
 * from the attribute list after the super call.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCDERIVEDUNIT extends SuperRoot implements IFCUNIT {
	protected List<IFCDERIVEDUNITELEMENT> Elements;
	protected IFCDERIVEDUNITENUM UnitType;
	protected IFCLABEL UserDefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// List.class carries no element type, so the elements are not checked as
		// IFCDERIVEDUNITELEMENT when they are assigned here.
		Elements = at(a, 0, List.class);
		UnitType = at(a, 1, IFCDERIVEDUNITENUM.class);
		UserDefinedType = at(a, 2, IFCLABEL.class);
	}
}
