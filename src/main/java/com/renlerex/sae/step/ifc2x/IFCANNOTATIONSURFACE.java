/*
 * Holds a nested IFCGEOMETRICREPRESENTATIONITEM and an IFCTEXTURECOORDINATE, assigned with indices
 * 0 and 1; neither has an accessor.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCANNOTATIONSURFACE extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCGEOMETRICREPRESENTATIONITEM Item;
	protected IFCTEXTURECOORDINATE TextureCoordinates;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Item = at(a, 0, IFCGEOMETRICREPRESENTATIONITEM.class);
		TextureCoordinates = at(a, 1, IFCTEXTURECOORDINATE.class);
	}
}
