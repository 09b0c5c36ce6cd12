/*
 * Task subtype whose setAllAttributes, after the superclass reads its attributes, takes two
 * spatial structure elements from indices 10 and 11 and a text vector from index 12.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCMOVE extends IFCTASK {
	protected IFCSPATIALSTRUCTUREELEMENT MoveFrom;
	protected IFCSPATIALSTRUCTUREELEMENT MoveTo;
	protected IFCTEXT_VECTOR PunchList;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MoveFrom = at(a, 10, IFCSPATIALSTRUCTUREELEMENT.class);
		MoveTo = at(a, 11, IFCSPATIALSTRUCTUREELEMENT.class);
		PunchList = at(a, 12, IFCTEXT_VECTOR.class);
	}
}
