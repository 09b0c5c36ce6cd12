/*
 * Solid formed by sweeping a profile; positions 0 and 1 give the profile and its 3D placement, and
 * subclasses such as the surface curve swept solid read from 2.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSWEPTAREASOLID extends IFCSOLIDMODEL {
	protected IFCPROFILEDEF SweptArea;
	protected IFCAXIS2PLACEMENT3D Position;

	public IFCPROFILEDEF getSweptArea() {
		return SweptArea;
	}

	public IFCAXIS2PLACEMENT3D getPosition() {
		return Position;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SweptArea = at(a, 0, IFCPROFILEDEF.class);
		Position = at(a, 1, IFCAXIS2PLACEMENT3D.class);
	}
}
