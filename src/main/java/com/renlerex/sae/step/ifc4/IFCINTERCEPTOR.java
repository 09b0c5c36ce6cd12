/*
 * Extends the flow treatment device with a PredefinedType enum read from position 8, after the
 * superclass fills its own fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCINTERCEPTOR extends IFCFLOWTREATMENTDEVICE {
	protected IFCINTERCEPTORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCINTERCEPTORTYPEENUM.class);
	}
}
