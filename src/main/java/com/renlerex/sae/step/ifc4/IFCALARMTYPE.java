/*
 * IFCDISTRIBUTIONCONTROLELEMENTTYPE plus IFCALARMTYPEENUM from position 9, one past the position
 * IFCALARM uses.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCALARMTYPE extends IFCDISTRIBUTIONCONTROLELEMENTTYPE {
	protected IFCALARMTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCALARMTYPEENUM.class);
	}
}
