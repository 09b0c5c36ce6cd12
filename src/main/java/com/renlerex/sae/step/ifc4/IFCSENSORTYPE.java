/*
 * Control element type whose sensor PredefinedType comes from index 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSENSORTYPE extends IFCDISTRIBUTIONCONTROLELEMENTTYPE {
	protected IFCSENSORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSENSORTYPEENUM.class);
	}
}
