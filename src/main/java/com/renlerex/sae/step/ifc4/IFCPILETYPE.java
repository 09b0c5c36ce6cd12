/*
 * Building element type that adds the pile enum at index 9, one index later than IFCPILE.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPILETYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCPILETYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCPILETYPEENUM.class);
	}
}
