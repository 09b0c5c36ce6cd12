/*
 * Edge record that reads its parent edge from position 2 after the inherited edge step.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSUBEDGE extends IFCEDGE {
	protected IFCEDGE ParentEdge;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ParentEdge = at(a, 2, IFCEDGE.class);
	}
}
