/*
 * Column type adding PredefinedType from index 9. setAllAttributes overwrites any value stored
 * earlier through setPredefinedType.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCOLUMNTYPE extends IFCBUILDINGELEMENTTYPE {
	protected IFCCOLUMNTYPEENUM PredefinedType;

	public IFCCOLUMNTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCCOLUMNTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCOLUMNTYPEENUM.class);
	}
}
