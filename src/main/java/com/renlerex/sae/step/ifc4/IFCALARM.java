/*
 * IFCDISTRIBUTIONCONTROLELEMENT plus an IFCALARMTYPEENUM field read from position 8, with no
 * accessor.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCALARM extends IFCDISTRIBUTIONCONTROLELEMENT {
	protected IFCALARMTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCALARMTYPEENUM.class);
	}
}
