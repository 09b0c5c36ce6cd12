/*
 * Actor assignment that reads the relating actor at position 6 and an acting role at 7; only the
 * actor has a getter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELASSIGNSTOACTOR extends IFCRELASSIGNS {
	protected IFCACTOR RelatingActor;
	protected IFCACTORROLE ActingRole;

	public IFCACTOR getRelatingActor() {
		return RelatingActor;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingActor = at(a, 6, IFCACTOR.class);
		ActingRole = at(a, 7, IFCACTORROLE.class);
	}
}
