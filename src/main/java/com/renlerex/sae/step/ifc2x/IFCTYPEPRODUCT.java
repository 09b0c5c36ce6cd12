/*
 * Type object adding representation maps and a tag at positions 6 and 7, directly after the two
 * positions its parent reads.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTYPEPRODUCT extends IFCTYPEOBJECT {
	protected IFCREPRESENTATIONMAP_VECTOR RepresentationMaps;
	protected IFCLABEL Tag;

	public IFCLABEL getTag() {
		return Tag;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RepresentationMaps = at(a, 6, IFCREPRESENTATIONMAP_VECTOR.class);
		Tag = at(a, 7, IFCLABEL.class);
	}
}
