/*
 * Point list holding a list of coordinate lists read from attribute position 0 and returned as
 * stored by getCoordList.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCARTESIANPOINTLIST3D extends IFCCARTESIANPOINTLIST {
	protected List<List<IFCLENGTHMEASURE>> CoordList;

	public List<List<IFCLENGTHMEASURE>> getCoordList() {
		return CoordList;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CoordList = at(a, 0, List.class);
	}
}
