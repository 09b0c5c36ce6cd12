/*
 * Face holding its vector of bounds, read from attribute position 0. The getter returns that
 * stored vector itself.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFACE extends IFCTOPOLOGICALREPRESENTATIONITEM {
	protected IFCFACEBOUND_VECTOR Bounds;

	public IFCFACEBOUND_VECTOR getBounds() {
		return Bounds;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Bounds = at(a, 0, IFCFACEBOUND_VECTOR.class);
	}
}
