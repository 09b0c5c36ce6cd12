/*
 * Loop holding a raw list of oriented edges, read from position 0.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEDGELOOP extends IFCLOOP {
	protected List<IFCORIENTEDEDGE> EdgeList;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		EdgeList = at(a, 0, List.class);
	}
}
