/*
 * Fills a flow instrument type's PredefinedType from position 9 after the parent's fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFLOWINSTRUMENTTYPE extends IFCDISTRIBUTIONCONTROLELEMENTTYPE {
	protected IFCFLOWINSTRUMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCFLOWINSTRUMENTTYPEENUM.class);
	}
}
