/*
 * Face set whose 3D point list is read from position 0 once the superclass has read the list;
 * subclasses read further positions.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTESSELLATEDFACESET extends IFCTESSELLATEDITEM implements IFCBOOLEANOPERAND {
	protected IFCCARTESIANPOINTLIST3D Coordinates;
	/**
	 * Transient, so Java serialization skips this list and HasTextures.
	 */
	protected transient List<IFCINDEXEDCOLOURMAP> HasColours;
	protected transient List<IFCINDEXEDTEXTUREMAP> HasTextures;

	public IFCCARTESIANPOINTLIST3D getCoordinates() {
		return Coordinates;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Coordinates = at(a, 0, IFCCARTESIANPOINTLIST3D.class);
	}
}
