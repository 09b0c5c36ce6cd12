/*
 * Edge between two vertices read from positions 0 and 1; its subclass IFCEDGECURVE continues at
 * position 2.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCEDGE extends IFCTOPOLOGICALREPRESENTATIONITEM {
	protected IFCVERTEX EdgeStart;
	protected IFCVERTEX EdgeEnd;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		EdgeStart = at(a, 0, IFCVERTEX.class);
		EdgeEnd = at(a, 1, IFCVERTEX.class);
	}
}
