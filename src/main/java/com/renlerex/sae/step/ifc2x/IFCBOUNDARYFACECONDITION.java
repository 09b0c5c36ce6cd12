/*
 * Face condition adding three stiffness-by-area values for X, Y and Z at indices 1 to 3. These
 * come directly after the Name that IFCBOUNDARYCONDITION reads at index 0.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCBOUNDARYFACECONDITION extends IFCBOUNDARYCONDITION {
	protected IFCMODULUSOFSUBGRADEREACTIONMEASURE LinearStiffnessByAreaX;
	protected IFCMODULUSOFSUBGRADEREACTIONMEASURE LinearStiffnessByAreaY;
	protected IFCMODULUSOFSUBGRADEREACTIONMEASURE LinearStiffnessByAreaZ;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LinearStiffnessByAreaX = at(a, 1, IFCMODULUSOFSUBGRADEREACTIONMEASURE.class);
		LinearStiffnessByAreaY = at(a, 2, IFCMODULUSOFSUBGRADEREACTIONMEASURE.class);
		LinearStiffnessByAreaZ = at(a, 3, IFCMODULUSOFSUBGRADEREACTIONMEASURE.class);
	}
}
