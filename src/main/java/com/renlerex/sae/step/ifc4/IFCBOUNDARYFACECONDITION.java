/*
 * Face boundary condition adding translational stiffness per unit area along X, Y and Z from
 * attribute positions 1 to 3; position 0 is the name that IFCBOUNDARYCONDITION fills in the super
 * call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBOUNDARYFACECONDITION extends IFCBOUNDARYCONDITION {
	protected IFCMODULUSOFSUBGRADEREACTIONSELECT TranslationalStiffnessByAreaX;
	protected IFCMODULUSOFSUBGRADEREACTIONSELECT TranslationalStiffnessByAreaY;
	protected IFCMODULUSOFSUBGRADEREACTIONSELECT TranslationalStiffnessByAreaZ;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TranslationalStiffnessByAreaX = at(a, 1, IFCMODULUSOFSUBGRADEREACTIONSELECT.class);
		TranslationalStiffnessByAreaY = at(a, 2, IFCMODULUSOFSUBGRADEREACTIONSELECT.class);
		TranslationalStiffnessByAreaZ = at(a, 3, IFCMODULUSOFSUBGRADEREACTIONSELECT.class);
	}
}
