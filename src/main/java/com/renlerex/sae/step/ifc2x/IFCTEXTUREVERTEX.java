/*
 * Single texture vertex whose parameter coordinates come from position 0 and are returned by the
 * getter as the stored vector itself.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCTEXTUREVERTEX extends SuperRoot {
	protected IFCPARAMETERVALUE_VECTOR Coordinates;

	public IFCPARAMETERVALUE_VECTOR getCoordinates() {
		return Coordinates;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Coordinates = at(a, 0, IFCPARAMETERVALUE_VECTOR.class);
	}
}
