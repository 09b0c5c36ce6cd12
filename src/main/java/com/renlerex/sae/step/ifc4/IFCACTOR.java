/*
 * IFCOBJECT plus an IFCACTORSELECT from position 5, exposed by a getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCACTOR extends IFCOBJECT {
	protected IFCACTORSELECT TheActor;
	/**
	 * Transient, so Java serialization skips it; nothing here assigns it.
	 */
	protected transient List<IFCRELASSIGNSTOACTOR> IsActingUpon;

	public IFCACTORSELECT getTheActor() {
		return TheActor;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TheActor = at(a, 5, IFCACTORSELECT.class);
	}
}
