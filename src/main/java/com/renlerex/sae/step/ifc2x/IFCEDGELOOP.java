/*
 * Loop whose oriented edges come as one vector from position 0 of the attribute list.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCEDGELOOP extends IFCLOOP {
	protected IFCORIENTEDEDGE_VECTOR EdgeList;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		EdgeList = at(a, 0, IFCORIENTEDEDGE_VECTOR.class);
	}
}
