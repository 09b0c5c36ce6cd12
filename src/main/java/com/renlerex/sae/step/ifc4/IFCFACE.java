/*
 * Holds a face's bound list, read from position 0 and returned by getBounds. HasTextureMaps is
 * transient, and setAllAttributes does not fill it.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFACE extends IFCTOPOLOGICALREPRESENTATIONITEM {
	protected List<IFCFACEBOUND> Bounds;
	protected transient List<IFCTEXTUREMAP> HasTextureMaps;

	public List<IFCFACEBOUND> getBounds() {
		return Bounds;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Bounds = at(a, 0, List.class);
	}
}
