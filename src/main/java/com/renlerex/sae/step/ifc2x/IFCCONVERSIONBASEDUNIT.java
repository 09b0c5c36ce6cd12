/*
 * Adds a name and a conversion factor from attribute positions 2 and 3 after the superclass call;
 * the factor has a getter but no setter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCONVERSIONBASEDUNIT extends IFCNAMEDUNIT {
	protected IFCLABEL Name;
	protected IFCMEASUREWITHUNIT ConversionFactor;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	public IFCMEASUREWITHUNIT getConversionFactor() {
		return ConversionFactor;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 2, IFCLABEL.class);
		ConversionFactor = at(a, 3, IFCMEASUREWITHUNIT.class);
	}
}
