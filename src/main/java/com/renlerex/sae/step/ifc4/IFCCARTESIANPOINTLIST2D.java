/*
 * Point list holding a list of coordinate lists read from attribute position 0; it has no getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCARTESIANPOINTLIST2D extends IFCCARTESIANPOINTLIST {
	protected List<List<IFCLENGTHMEASURE>> CoordList;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CoordList = at(a, 0, List.class);
	}
}
