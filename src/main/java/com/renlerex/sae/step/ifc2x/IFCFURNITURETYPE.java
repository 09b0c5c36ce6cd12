/*
 * Furnishing element type holding an assembly place enum from attribute position 9. The class has
 * no accessor for it.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFURNITURETYPE extends IFCFURNISHINGELEMENTTYPE {
	protected IFCASSEMBLYPLACEENUM AssemblyPlace;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		AssemblyPlace = at(a, 9, IFCASSEMBLYPLACEENUM.class);
	}
}
