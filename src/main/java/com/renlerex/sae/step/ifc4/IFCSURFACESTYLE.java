/*
 * Surface style that reads which side it applies to from position 1 and its style elements from
 * position 2; position 0 is left to the inherited step.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSURFACESTYLE extends IFCPRESENTATIONSTYLE implements IFCPRESENTATIONSTYLESELECT {
	protected IFCSURFACESIDE Side;
	protected List<IFCSURFACESTYLEELEMENTSELECT> Styles;

	/**
	 * Returns the stored list as is, possibly null.
	 */
	public List<IFCSURFACESTYLEELEMENTSELECT> getStyles() {
		return Styles;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Side = at(a, 1, IFCSURFACESIDE.class);
		Styles = at(a, 2, List.class);
	}
}
