/*
 * Adds a predefined-type enum read from position 9 after the superclass call. setPredefinedType
 * can replace the parsed value afterwards.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSENSORTYPE extends IFCDISTRIBUTIONCONTROLELEMENTTYPE {
	protected IFCSENSORTYPEENUM PredefinedType;

	public IFCSENSORTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public void setPredefinedType(IFCSENSORTYPEENUM value) {
		PredefinedType = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSENSORTYPEENUM.class);
	}
}
