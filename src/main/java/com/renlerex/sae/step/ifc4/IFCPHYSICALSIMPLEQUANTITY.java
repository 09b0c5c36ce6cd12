/*
 * Quantity that adds a named unit at index 2, after the name and description read by
 * IFCPHYSICALQUANTITY.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPHYSICALSIMPLEQUANTITY extends IFCPHYSICALQUANTITY {
	protected IFCNAMEDUNIT Unit;

	public IFCNAMEDUNIT getUnit() {
		return Unit;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Unit = at(a, 2, IFCNAMEDUNIT.class);
	}
}
