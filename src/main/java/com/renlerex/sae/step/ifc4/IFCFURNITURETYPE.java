/*
 * Fills a furniture type with the assembly place at position 9 and PredefinedType at position 10.
 * This puts PredefinedType one place later than in the other type classes, which read it at 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFURNITURETYPE extends IFCFURNISHINGELEMENTTYPE {
	protected IFCASSEMBLYPLACEENUM AssemblyPlace;
	protected IFCFURNITURETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		AssemblyPlace = at(a, 9, IFCASSEMBLYPLACEENUM.class);
		PredefinedType = at(a, 10, IFCFURNITURETYPEENUM.class);
	}
}
