/*
 * Base property record tying properties to a material read from position 0; the hygroscopic and
 * mechanical subclasses start reading at position 1.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCMATERIALPROPERTIES extends SuperRoot {
	protected IFCMATERIAL Material;

	public IFCMATERIAL getMaterial() {
		return Material;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Material = at(a, 0, IFCMATERIAL.class);
	}
}
