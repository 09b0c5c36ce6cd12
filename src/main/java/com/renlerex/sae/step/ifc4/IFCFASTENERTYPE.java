/*
 * Fills a fastener type's PredefinedType from position 9 after the parent's fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFASTENERTYPE extends IFCELEMENTCOMPONENTTYPE {
	protected IFCFASTENERTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCFASTENERTYPEENUM.class);
	}
}
