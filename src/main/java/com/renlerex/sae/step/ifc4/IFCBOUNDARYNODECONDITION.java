/*
 * Node boundary condition adding translational stiffness along X, Y and Z from attribute positions
 * 1 to 3 and rotational stiffness about X, Y and Z from positions 4 to 6. The super call runs
 * first and reads the name at position 0.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBOUNDARYNODECONDITION extends IFCBOUNDARYCONDITION {
	protected IFCTRANSLATIONALSTIFFNESSSELECT TranslationalStiffnessX;
	protected IFCTRANSLATIONALSTIFFNESSSELECT TranslationalStiffnessY;
	protected IFCTRANSLATIONALSTIFFNESSSELECT TranslationalStiffnessZ;
	protected IFCROTATIONALSTIFFNESSSELECT RotationalStiffnessX;
	protected IFCROTATIONALSTIFFNESSSELECT RotationalStiffnessY;
	protected IFCROTATIONALSTIFFNESSSELECT RotationalStiffnessZ;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TranslationalStiffnessX = at(a, 1, IFCTRANSLATIONALSTIFFNESSSELECT.class);
		TranslationalStiffnessY = at(a, 2, IFCTRANSLATIONALSTIFFNESSSELECT.class);
		TranslationalStiffnessZ = at(a, 3, IFCTRANSLATIONALSTIFFNESSSELECT.class);
		// Rotational values start at position 4, directly after the translational ones; the
		// warping subclass continues at 7.
		RotationalStiffnessX = at(a, 4, IFCROTATIONALSTIFFNESSSELECT.class);
		RotationalStiffnessY = at(a, 5, IFCROTATIONALSTIFFNESSSELECT.class);
		RotationalStiffnessZ = at(a, 6, IFCROTATIONALSTIFFNESSSELECT.class);
	}
}
