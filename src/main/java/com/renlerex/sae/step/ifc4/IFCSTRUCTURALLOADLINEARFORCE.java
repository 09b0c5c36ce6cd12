/*
 * Static load giving linear forces and moments along X, Y and Z, read from positions 1 to 6 after
 * the load name at position 0.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALLOADLINEARFORCE extends IFCSTRUCTURALLOADSTATIC {
	protected IFCLINEARFORCEMEASURE LinearForceX;
	protected IFCLINEARFORCEMEASURE LinearForceY;
	protected IFCLINEARFORCEMEASURE LinearForceZ;
	protected IFCLINEARMOMENTMEASURE LinearMomentX;
	protected IFCLINEARMOMENTMEASURE LinearMomentY;
	protected IFCLINEARMOMENTMEASURE LinearMomentZ;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Forces come first at 1 to 3, then moments at 4 to 6; since each block is typed
		// separately, swapping the indices would put values into the wrong measure types.
		LinearForceX = at(a, 1, IFCLINEARFORCEMEASURE.class);
		LinearForceY = at(a, 2, IFCLINEARFORCEMEASURE.class);
		LinearForceZ = at(a, 3, IFCLINEARFORCEMEASURE.class);
		LinearMomentX = at(a, 4, IFCLINEARMOMENTMEASURE.class);
		LinearMomentY = at(a, 5, IFCLINEARMOMENTMEASURE.class);
		LinearMomentZ = at(a, 6, IFCLINEARMOMENTMEASURE.class);
	}
}
