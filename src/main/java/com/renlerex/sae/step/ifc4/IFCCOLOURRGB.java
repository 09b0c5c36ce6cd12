/*
 * Colour given by red, green and blue normalised ratios at attribute positions 1 to 3. Position 0
 * holds the name, which IFCCOLOURSPECIFICATION reads in the super call, and the getters return
 * each component as stored.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOLOURRGB extends IFCCOLOURSPECIFICATION implements IFCCOLOURORFACTOR {
	protected IFCNORMALISEDRATIOMEASURE Red;
	protected IFCNORMALISEDRATIOMEASURE Green;
	protected IFCNORMALISEDRATIOMEASURE Blue;

	public IFCNORMALISEDRATIOMEASURE getRed() {
		return Red;
	}

	public IFCNORMALISEDRATIOMEASURE getGreen() {
		return Green;
	}

	public IFCNORMALISEDRATIOMEASURE getBlue() {
		return Blue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Red = at(a, 1, IFCNORMALISEDRATIOMEASURE.class);
		Green = at(a, 2, IFCNORMALISEDRATIOMEASURE.class);
		Blue = at(a, 3, IFCNORMALISEDRATIOMEASURE.class);
	}
}
