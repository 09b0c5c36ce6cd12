/*
 * Structural item holding a boundary condition read from position 7. Its links to members are
 * transient and are not read from the list.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTRUCTURALCONNECTION extends IFCSTRUCTURALITEM {
	protected IFCBOUNDARYCONDITION AppliedCondition;
	protected transient IFCRELCONNECTSSTRUCTURALMEMBER_VECTOR ConnectsStructuralMembers;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		AppliedCondition = at(a, 7, IFCBOUNDARYCONDITION.class);
	}
}
