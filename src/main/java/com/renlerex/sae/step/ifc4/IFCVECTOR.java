/*
 * Vector given by a direction at position 0 and a magnitude at position 1, both exposed through
 * getters; its two interfaces let it fill hatch-line-distance and vector-or-direction fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCVECTOR extends IFCGEOMETRICREPRESENTATIONITEM implements IFCHATCHLINEDISTANCESELECT, IFCVECTORORDIRECTION {
	protected IFCDIRECTION Orientation;
	/**
	 * A plain length measure, not a positive one.
	 */
	protected IFCLENGTHMEASURE Magnitude;

	public IFCDIRECTION getOrientation() {
		return Orientation;
	}

	public IFCLENGTHMEASURE getMagnitude() {
		return Magnitude;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Orientation = at(a, 0, IFCDIRECTION.class);
		Magnitude = at(a, 1, IFCLENGTHMEASURE.class);
	}
}
