/*
 * Single force that adds a warping moment from position 7, once the parent has read positions 0 to
 * 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALLOADSINGLEFORCEWARPING extends IFCSTRUCTURALLOADSINGLEFORCE {
	protected IFCWARPINGMOMENTMEASURE WarpingMoment;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		WarpingMoment = at(a, 7, IFCWARPINGMOMENTMEASURE.class);
	}
}
