/*
 * Edge that wraps another edge plus a BOOLEAN orientation, read from indices 2 and 3; indices 0
 * and 1 are not read here.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import java.util.List;

public class IFCORIENTEDEDGE extends IFCEDGE {
	protected IFCEDGE EdgeElement;
	protected BOOLEAN Orientation;

	public BOOLEAN getOrientation() {
		return Orientation;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		EdgeElement = at(a, 2, IFCEDGE.class);
		Orientation = at(a, 3, BOOLEAN.class);
	}
}
