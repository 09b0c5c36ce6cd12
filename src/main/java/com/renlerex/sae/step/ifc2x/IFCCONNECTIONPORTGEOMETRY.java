/*
 * Holds two placements and a profile, read in order from attribute positions 0, 1 and 2 after the
 * superclass call; none of the three has an accessor.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCONNECTIONPORTGEOMETRY extends IFCCONNECTIONGEOMETRY {
	protected IFCAXIS2PLACEMENT LocationAtRelatingElement;
	protected IFCAXIS2PLACEMENT LocationAtRelatedElement;
	protected IFCPROFILEDEF ProfileOfPort;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LocationAtRelatingElement = at(a, 0, IFCAXIS2PLACEMENT.class);
		LocationAtRelatedElement = at(a, 1, IFCAXIS2PLACEMENT.class);
		ProfileOfPort = at(a, 2, IFCPROFILEDEF.class);
	}
}
