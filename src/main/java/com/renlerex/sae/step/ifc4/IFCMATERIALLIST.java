/*
 * Holds a list of materials from position 0; getMaterials returns that same list, or null before
 * setAllAttributes runs.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCMATERIALLIST extends SuperRoot implements IFCMATERIALSELECT {
	protected List<IFCMATERIAL> Materials;

	public List<IFCMATERIAL> getMaterials() {
		return Materials;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Materials = at(a, 0, List.class);
	}
}
