/*
 * Face extended with a surface and a same-sense flag.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import java.util.List;

public class IFCFACESURFACE extends IFCFACE implements IFCSURFACEORFACESURFACE {
	protected IFCSURFACE FaceSurface;
	protected BOOLEAN SameSense;

	public BOOLEAN getSameSense() {
		return SameSense;
	}

	@Override
	public void setAllAttributes(List a) {
		// IFCFACE.setAllAttributes reads position 0 into the bounds, so this class starts at
		// position 1.
		super.setAllAttributes(a);
		FaceSurface = at(a, 1, IFCSURFACE.class);
		SameSense = at(a, 2, BOOLEAN.class);
	}
}
