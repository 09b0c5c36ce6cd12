/*
 * Point connection that reads its condition coordinate system from position 8, following the
 * applied condition at position 7.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALPOINTCONNECTION extends IFCSTRUCTURALCONNECTION {
	protected IFCAXIS2PLACEMENT3D ConditionCoordinateSystem;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ConditionCoordinateSystem = at(a, 8, IFCAXIS2PLACEMENT3D.class);
	}
}
