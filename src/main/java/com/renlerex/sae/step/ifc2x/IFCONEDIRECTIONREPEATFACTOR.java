/*
 * Geometric item, also usable as a hatch line distance choice, whose single vector attribute is
 * read from index 0 after the superclass pass.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCONEDIRECTIONREPEATFACTOR extends IFCGEOMETRICREPRESENTATIONITEM implements IFCHATCHLINEDISTANCESELECT {
	protected IFCVECTOR RepeatFactor;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RepeatFactor = at(a, 0, IFCVECTOR.class);
	}
}
