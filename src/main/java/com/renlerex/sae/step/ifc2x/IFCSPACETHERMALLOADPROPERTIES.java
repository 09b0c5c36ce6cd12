/*
 * Reads ten thermal-load attributes from positions 4 to 13 after the superclass call: a ratio,
 * source and property-source constants, a description, maximum and minimum power, a time series,
 * two user-defined labels and a load type. No getters or setters exist, so the values stay
 * internal to this class and its subclasses.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSPACETHERMALLOADPROPERTIES extends IFCPROPERTYSETDEFINITION {
	protected IFCPOSITIVERATIOMEASURE ApplicableValueRatio;
	protected IFCTHERMALLOADSOURCEENUM ThermalLoadSource;
	protected IFCPROPERTYSOURCEENUM PropertySource;
	protected IFCTEXT SourceDescription;
	protected IFCPOWERMEASURE MaximumValue;
	protected IFCPOWERMEASURE MinimumValue;
	protected IFCTIMESERIES ThermalLoadTimeSeriesValues;
	protected IFCLABEL UserDefinedThermalLoadSource;
	protected IFCLABEL UserDefinedPropertySource;
	protected IFCTHERMALLOADTYPEENUM ThermalLoadType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ApplicableValueRatio = at(a, 4, IFCPOSITIVERATIOMEASURE.class);
		ThermalLoadSource = at(a, 5, IFCTHERMALLOADSOURCEENUM.class);
		PropertySource = at(a, 6, IFCPROPERTYSOURCEENUM.class);
		SourceDescription = at(a, 7, IFCTEXT.class);
		MaximumValue = at(a, 8, IFCPOWERMEASURE.class);
		MinimumValue = at(a, 9, IFCPOWERMEASURE.class);
		ThermalLoadTimeSeriesValues = at(a, 10, IFCTIMESERIES.class);
		// The two labels at 11 and 12 are read independently of the source constants at 5 and 6;
		// nothing here ties them together.
		UserDefinedThermalLoadSource = at(a, 11, IFCLABEL.class);
		UserDefinedPropertySource = at(a, 12, IFCLABEL.class);
		ThermalLoadType = at(a, 13, IFCTHERMALLOADTYPEENUM.class);
	}
}
