/*
 * Flow controller that reads a distribution point function enumeration from position 8 and a
 * user-defined function label from position 9; neither has an accessor.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCELECTRICDISTRIBUTIONPOINT extends IFCFLOWCONTROLLER {
	protected IFCELECTRICDISTRIBUTIONPOINTFUNCTIONENUM DistributionPointFunction;
	protected IFCLABEL UserDefinedFunction;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DistributionPointFunction = at(a, 8, IFCELECTRICDISTRIBUTIONPOINTFUNCTIONENUM.class);
		UserDefinedFunction = at(a, 9, IFCLABEL.class);
	}
}
