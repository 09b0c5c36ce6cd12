/*
 * Material properties subtype holding a specific heat capacity and three positive ratio contents,
 * read from positions 1 to 4.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPRODUCTSOFCOMBUSTIONPROPERTIES extends IFCMATERIALPROPERTIES {
	protected IFCSPECIFICHEATCAPACITYMEASURE SpecificHeatCapacity;
	protected IFCPOSITIVERATIOMEASURE N20Content;
	protected IFCPOSITIVERATIOMEASURE COContent;
	protected IFCPOSITIVERATIOMEASURE CO2Content;

	@Override
	public void setAllAttributes(List a) {
		// Position 0 is not read in this override. The order is heat capacity at 1, then
		// N20Content, COContent and CO2Content at 2, 3 and 4.
		super.setAllAttributes(a);
		SpecificHeatCapacity = at(a, 1, IFCSPECIFICHEATCAPACITYMEASURE.class);
		N20Content = at(a, 2, IFCPOSITIVERATIOMEASURE.class);
		COContent = at(a, 3, IFCPOSITIVERATIOMEASURE.class);
		CO2Content = at(a, 4, IFCPOSITIVERATIOMEASURE.class);
	}
}
