/*
 * IFCOBJECT that adds TheActor, assigned with index 5 after the superclass fields; IsActingUpon is
 * transient and never assigned here.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCACTOR extends IFCOBJECT {
	protected IFCACTORSELECT TheActor;
	protected transient IFCRELASSIGNSTOACTOR_VECTOR IsActingUpon;

	public IFCACTORSELECT getTheActor() {
		return TheActor;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TheActor = at(a, 5, IFCACTORSELECT.class);
	}
}
