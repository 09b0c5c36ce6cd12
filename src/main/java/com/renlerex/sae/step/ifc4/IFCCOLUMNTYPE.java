/*
 * Column type definition whose PredefinedType is set via at with index 9, one above the index 8
 * that IFCCOLUMN uses.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOLUMNTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCCOLUMNTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCOLUMNTYPEENUM.class);
	}
}
