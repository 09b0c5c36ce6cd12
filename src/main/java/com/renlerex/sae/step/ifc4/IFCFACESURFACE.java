/*
 * Extends a face: IFCFACE fills Bounds from position 0, then this class reads the surface at 1 and
 * the SameSense flag at 2.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFACESURFACE extends IFCFACE implements IFCSURFACEORFACESURFACE {
	protected IFCSURFACE FaceSurface;
	protected IFCBOOLEAN SameSense;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		FaceSurface = at(a, 1, IFCSURFACE.class);
		SameSense = at(a, 2, IFCBOOLEAN.class);
	}
}
