/*
 * Direction given as a list of real ratios read from position 0, usable wherever grid-placement or
 * vector-or-direction selections are expected.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDIRECTION extends IFCGEOMETRICREPRESENTATIONITEM implements IFCGRIDPLACEMENTDIRECTIONSELECT, IFCVECTORORDIRECTION {
	protected List<IFCREAL> DirectionRatios;

	public List<IFCREAL> getDirectionRatios() {
		return DirectionRatios;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DirectionRatios = at(a, 0, List.class);
	}
}
