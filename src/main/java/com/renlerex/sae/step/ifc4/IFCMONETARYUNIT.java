/*
 * Unit made of a single currency label read from index 0. As an IFCUNIT it can fill
 * IFCMEASUREWITHUNIT.UnitComponent.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCMONETARYUNIT extends SuperRoot implements IFCUNIT {
	protected IFCLABEL Currency;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Currency = at(a, 0, IFCLABEL.class);
	}
}
