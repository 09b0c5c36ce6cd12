/*
 * Adds texture vertices at position 1 and the face they map to at position 2, after the parent's
 * map list at position 0.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTEXTUREMAP extends IFCTEXTURECOORDINATE {
	protected List<IFCTEXTUREVERTEX> Vertices;
	protected IFCFACE MappedTo;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Vertices = at(a, 1, List.class);
		MappedTo = at(a, 2, IFCFACE.class);
	}
}
