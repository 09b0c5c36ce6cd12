/*
 * Property set with an energy sequence enum and a free-text label. setAllAttributes reads them
 * from positions 4 and 5 of the attribute list, after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCENERGYPROPERTIES extends IFCPROPERTYSETDEFINITION {
	protected IFCENERGYSEQUENCEENUM EnergySequence;
	protected IFCLABEL UserDefinedEnergySequence;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		EnergySequence = at(a, 4, IFCENERGYSEQUENCEENUM.class);
		UserDefinedEnergySequence = at(a, 5, IFCLABEL.class);
	}
}
