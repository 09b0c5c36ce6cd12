/*
 * Named unit defined by a conversion factor. The name and the factor come from indexes 2 and 3,
 * and IFCCONVERSIONBASEDUNITWITHOFFSET adds an offset at index 4.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONVERSIONBASEDUNIT extends IFCNAMEDUNIT implements IFCRESOURCEOBJECTSELECT {
	protected IFCLABEL Name;
	protected IFCMEASUREWITHUNIT ConversionFactor;
	protected transient List<IFCEXTERNALREFERENCERELATIONSHIP> HasExternalReference;

	/**
	 * Returns the stored factor object, which is null before setAllAttributes has run.
	 */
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
