/*
 * Face bound that pairs a loop with an orientation flag, read from positions 0 and 1.
 * IFCFACEOUTERBOUND reuses this reading without change.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import java.util.List;

public class IFCFACEBOUND extends IFCTOPOLOGICALREPRESENTATIONITEM {
	protected IFCLOOP Bound;
	protected BOOLEAN Orientation;

	public IFCLOOP getBound() {
		return Bound;
	}

	public BOOLEAN getOrientation() {
		return Orientation;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Bound = at(a, 0, IFCLOOP.class);
		Orientation = at(a, 1, BOOLEAN.class);
	}
}
