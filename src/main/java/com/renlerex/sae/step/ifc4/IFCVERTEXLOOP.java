/*
 * Loop formed from one vertex, read from position 0 after the superclass call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCVERTEXLOOP extends IFCLOOP {
	protected IFCVERTEX LoopVertex;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LoopVertex = at(a, 0, IFCVERTEX.class);
	}
}
