/*
 * Base swept surface reading a profile from position 0 and a 3D placement from position 1; the
 * extrusion and revolution subclasses then read from position 2.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSWEPTSURFACE extends IFCSURFACE {
	protected IFCPROFILEDEF SweptCurve;
	protected IFCAXIS2PLACEMENT3D Position;

	public IFCPROFILEDEF getSweptCurve() {
		return SweptCurve;
	}

	public IFCAXIS2PLACEMENT3D getPosition() {
		return Position;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SweptCurve = at(a, 0, IFCPROFILEDEF.class);
		Position = at(a, 1, IFCAXIS2PLACEMENT3D.class);
	}
}
