/*
 * Reads four resource attributes from positions 5 to 8 after the IFCRESOURCE call; a subclass that
 * adds attributes, such as IFCCONSTRUCTIONMATERIALRESOURCE, starts at position 9.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCCONSTRUCTIONRESOURCE extends IFCRESOURCE {
	protected IFCIDENTIFIER ResourceIdentifier;
	protected IFCLABEL ResourceGroup;
	protected IFCRESOURCECONSUMPTIONENUM ResourceConsumption;
	protected IFCMEASUREWITHUNIT BaseQuantity;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ResourceIdentifier = at(a, 5, IFCIDENTIFIER.class);
		ResourceGroup = at(a, 6, IFCLABEL.class);
		ResourceConsumption = at(a, 7, IFCRESOURCECONSUMPTIONENUM.class);
		BaseQuantity = at(a, 8, IFCMEASUREWITHUNIT.class);
	}
}
