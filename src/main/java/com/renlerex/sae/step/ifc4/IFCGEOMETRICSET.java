/*
 * Holds a list of set members read from position 0, which getElements returns as stored;
 * IFCGEOMETRICCURVESET reuses it unchanged.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCGEOMETRICSET extends IFCGEOMETRICREPRESENTATIONITEM {
	protected List<IFCGEOMETRICSETSELECT> Elements;

	public List<IFCGEOMETRICSETSELECT> getElements() {
		return Elements;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Elements = at(a, 0, List.class);
	}
}
