/*
 * Node condition adding three linear and three rotational stiffness values. With the parent's Name
 * at index 0, this class reads indices 1 to 6, and IFCBOUNDARYNODECONDITIONWARPING continues at 7.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCBOUNDARYNODECONDITION extends IFCBOUNDARYCONDITION {
	protected IFCLINEARSTIFFNESSMEASURE LinearStiffnessX;
	protected IFCLINEARSTIFFNESSMEASURE LinearStiffnessY;
	protected IFCLINEARSTIFFNESSMEASURE LinearStiffnessZ;
	protected IFCROTATIONALSTIFFNESSMEASURE RotationalStiffnessX;
	protected IFCROTATIONALSTIFFNESSMEASURE RotationalStiffnessY;
	protected IFCROTATIONALSTIFFNESSMEASURE RotationalStiffnessZ;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LinearStiffnessX = at(a, 1, IFCLINEARSTIFFNESSMEASURE.class);
		LinearStiffnessY = at(a, 2, IFCLINEARSTIFFNESSMEASURE.class);
		LinearStiffnessZ = at(a, 3, IFCLINEARSTIFFNESSMEASURE.class);
		// Rotational values follow the three linear ones, so indices 4, 5 and 6 map to X, Y and Z.
		RotationalStiffnessX = at(a, 4, IFCROTATIONALSTIFFNESSMEASURE.class);
		RotationalStiffnessY = at(a, 5, IFCROTATIONALSTIFFNESSMEASURE.class);
		RotationalStiffnessZ = at(a, 6, IFCROTATIONALSTIFFNESSMEASURE.class);
	}
}
