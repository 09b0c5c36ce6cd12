/*
 * Holds a list of materials from position 0, usable as a material or object reference selection,
 * with a getter for the list.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCMATERIALLIST extends SuperRoot implements IFCMATERIALSELECT, IFCOBJECTREFERENCESELECT {
	protected IFCMATERIAL_VECTOR Materials;

	public IFCMATERIAL_VECTOR getMaterials() {
		return Materials;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Materials = at(a, 0, IFCMATERIAL_VECTOR.class);
	}
}
