/*
 * Holds one face as a list of positive coordinate indices read from position 0. ToFaceSet is
 * transient, and setAllAttributes does not fill it.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCINDEXEDPOLYGONALFACE extends IFCTESSELLATEDITEM {
	protected List<IFCPOSITIVEINTEGER> CoordIndex;
	protected transient List<IFCPOLYGONALFACESET> ToFaceSet;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CoordIndex = at(a, 0, List.class);
	}
}
