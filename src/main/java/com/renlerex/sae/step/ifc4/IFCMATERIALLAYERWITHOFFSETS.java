/*
 * Adds an offset direction at position 7 and a raw list of length offsets at position 8, after the
 * layer's seven attributes at 0 to 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMATERIALLAYERWITHOFFSETS extends IFCMATERIALLAYER {
	protected IFCLAYERSETDIRECTIONENUM OffsetDirection;
	protected List<IFCLENGTHMEASURE> OffsetValues;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		OffsetDirection = at(a, 7, IFCLAYERSETDIRECTIONENUM.class);
		OffsetValues = at(a, 8, List.class);
	}
}
