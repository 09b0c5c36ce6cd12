/*
 * Swept solid that adds a rotation axis and an angle to IFCSWEPTAREASOLID, with a getter for each.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCREVOLVEDAREASOLID extends IFCSWEPTAREASOLID {
	protected IFCAXIS1PLACEMENT Axis;
	protected IFCPLANEANGLEMEASURE Angle;

	public IFCAXIS1PLACEMENT getAxis() {
		return Axis;
	}

	public IFCPLANEANGLEMEASURE getAngle() {
		return Angle;
	}

	@Override
	public void setAllAttributes(List a) {
		// The super call runs first; Axis and Angle use indices 2 and 3, and the tapered subclass
		// goes on at 4.
		super.setAllAttributes(a);
		Axis = at(a, 2, IFCAXIS1PLACEMENT.class);
		Angle = at(a, 3, IFCPLANEANGLEMEASURE.class);
	}
}
