/*
 * Adds a list of index lists at position 1, after the parent reads CoordIndex at position 0.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCINDEXEDPOLYGONALFACEWITHVOIDS extends IFCINDEXEDPOLYGONALFACE {
	protected List<List<IFCPOSITIVEINTEGER>> InnerCoordIndices;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// at gets only List.class, so neither the outer list nor the inner lists are checked
		// against IFCPOSITIVEINTEGER here.
		InnerCoordIndices = at(a, 1, List.class);
	}
}
