/*
 * Extends IFCMATERIALPROPERTIES with seven values, one BOOLEAN and six measures, which
 * setAllAttributes fills from positions 1 through 7 of the list.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import java.util.List;

public class IFCWATERPROPERTIES extends IFCMATERIALPROPERTIES {
	protected BOOLEAN IsPotable;
	protected IFCIONCONCENTRATIONMEASURE Hardness;
	protected IFCIONCONCENTRATIONMEASURE AlkalinityConcentration;
	protected IFCIONCONCENTRATIONMEASURE AcidityConcentration;
	protected IFCNORMALISEDRATIOMEASURE ImpuritiesContent;
	protected IFCPHMEASURE PHLevel;
	protected IFCNORMALISEDRATIOMEASURE DissolvedSolidsContent;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Reading starts at position 1 rather than 0; the superclass call gets the same list
		// first.
		IsPotable = at(a, 1, BOOLEAN.class);
		// Hardness, AlkalinityConcentration and AcidityConcentration all use
		// IFCIONCONCENTRATIONMEASURE, at consecutive positions 2 to 4.
		Hardness = at(a, 2, IFCIONCONCENTRATIONMEASURE.class);
		AlkalinityConcentration = at(a, 3, IFCIONCONCENTRATIONMEASURE.class);
		AcidityConcentration = at(a, 4, IFCIONCONCENTRATIONMEASURE.class);
		ImpuritiesContent = at(a, 5, IFCNORMALISEDRATIOMEASURE.class);
		PHLevel = at(a, 6, IFCPHMEASURE.class);
		DissolvedSolidsContent = at(a, 7, IFCNORMALISEDRATIOMEASURE.class);
	}
}
