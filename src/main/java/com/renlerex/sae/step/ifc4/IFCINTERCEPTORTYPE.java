/*
 * Type-level counterpart of IFCINTERCEPTOR that reads its PredefinedType from position 9, one slot
 * later than the occurrence class.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCINTERCEPTORTYPE extends IFCFLOWTREATMENTDEVICETYPE {
	protected IFCINTERCEPTORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCINTERCEPTORTYPEENUM.class);
	}
}
