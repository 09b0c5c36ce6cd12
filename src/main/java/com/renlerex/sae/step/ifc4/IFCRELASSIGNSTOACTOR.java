/*
 * Adds the actor and the acting role at positions 6 and 7, after the fields IFCRELASSIGNS reads.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELASSIGNSTOACTOR extends IFCRELASSIGNS {
	protected IFCACTOR RelatingActor;
	protected IFCACTORROLE ActingRole;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingActor = at(a, 6, IFCACTOR.class);
		ActingRole = at(a, 7, IFCACTORROLE.class);
	}
}
