/*
 * Property set definition that reads a measurement-method label from position 4 and the quantities
 * vector from position 5; only the quantities have a getter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCELEMENTQUANTITY extends IFCPROPERTYSETDEFINITION {
	protected IFCLABEL MethodOfMeasurement;
	protected IFCPHYSICALQUANTITY_VECTOR Quantities;

	public IFCPHYSICALQUANTITY_VECTOR getQuantities() {
		return Quantities;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MethodOfMeasurement = at(a, 4, IFCLABEL.class);
		Quantities = at(a, 5, IFCPHYSICALQUANTITY_VECTOR.class);
	}
}
