/*
 * Fills a flow instrument occurrence's PredefinedType from position 8 after the parent's fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFLOWINSTRUMENT extends IFCDISTRIBUTIONCONTROLELEMENT {
	protected IFCFLOWINSTRUMENTTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCFLOWINSTRUMENTTYPEENUM.class);
	}
}
