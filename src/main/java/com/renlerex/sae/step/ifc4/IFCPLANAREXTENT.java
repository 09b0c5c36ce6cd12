/*
 * Geometric item with an X size at index 0 and a Y size at index 1. IFCPLANARBOX extends it from
 * index 2.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPLANAREXTENT extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCLENGTHMEASURE SizeInX;
	protected IFCLENGTHMEASURE SizeInY;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SizeInX = at(a, 0, IFCLENGTHMEASURE.class);
		SizeInY = at(a, 1, IFCLENGTHMEASURE.class);
	}
}
