/*
 * Structural connection record that adds a boundary condition taken from position 7 after the
 * inherited step.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALCONNECTION extends IFCSTRUCTURALITEM {
	protected IFCBOUNDARYCONDITION AppliedCondition;
	/**
	 * Transient, so default Java serialization skips it; setAllAttributes does not set it.
	 */
	protected transient List<IFCRELCONNECTSSTRUCTURALMEMBER> ConnectsStructuralMembers;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		AppliedCondition = at(a, 7, IFCBOUNDARYCONDITION.class);
	}
}
