/*
 * Property set describing a fluid flow. Each of six quantities (flow condition, velocity, flow
 * rate, pressure, temperature and wet-bulb temperature) has both a time series field and a
 * single-value field. There is also a source enum with its user-defined label, and the fluid
 * material. setAllAttributes reads positions 4 to 18 after the superclass call. The fields are
 * declared in a different order from their positions, so only the index passed to at() decides
 * which list slot fills which field.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFLUIDFLOWPROPERTIES extends IFCPROPERTYSETDEFINITION {
	protected IFCPROPERTYSOURCEENUM PropertySource;
	protected IFCTIMESERIES FlowConditionTimeSeries;
	protected IFCTIMESERIES VelocityTimeSeries;
	protected IFCTIMESERIES FlowrateTimeSeries;
	protected IFCMATERIAL Fluid;
	protected IFCTIMESERIES PressureTimeSeries;
	protected IFCLABEL UserDefinedPropertySource;
	protected IFCTHERMODYNAMICTEMPERATUREMEASURE TemperatureSingleValue;
	protected IFCTHERMODYNAMICTEMPERATUREMEASURE WetBulbTemperatureSingleValue;
	protected IFCTIMESERIES WetBulbTemperatureTimeSeries;
	protected IFCTIMESERIES TemperatureTimeSeries;
	/**
	 * Typed as the IFCDERIVEDMEASUREVALUE interface, so any implementing measure, such as
	 * IFCENERGYMEASURE or IFCFORCEMEASURE, fits this field.
	 */
	protected IFCDERIVEDMEASUREVALUE FlowrateSingleValue;
	protected IFCPOSITIVERATIOMEASURE FlowConditionSingleValue;
	protected IFCLINEARVELOCITYMEASURE VelocitySingleValue;
	protected IFCPRESSUREMEASURE PressureSingleValue;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Positions run 4 to 18 without gaps, one field per position, and the superclass call
		// precedes them.
		PropertySource = at(a, 4, IFCPROPERTYSOURCEENUM.class);
		FlowConditionTimeSeries = at(a, 5, IFCTIMESERIES.class);
		VelocityTimeSeries = at(a, 6, IFCTIMESERIES.class);
		FlowrateTimeSeries = at(a, 7, IFCTIMESERIES.class);
		Fluid = at(a, 8, IFCMATERIAL.class);
		PressureTimeSeries = at(a, 9, IFCTIMESERIES.class);
		UserDefinedPropertySource = at(a, 10, IFCLABEL.class);
		TemperatureSingleValue = at(a, 11, IFCTHERMODYNAMICTEMPERATUREMEASURE.class);
		WetBulbTemperatureSingleValue = at(a, 12, IFCTHERMODYNAMICTEMPERATUREMEASURE.class);
		WetBulbTemperatureTimeSeries = at(a, 13, IFCTIMESERIES.class);
		TemperatureTimeSeries = at(a, 14, IFCTIMESERIES.class);
		// Only this position asks for an interface type; every other position asks for a concrete
		// class.
		FlowrateSingleValue = at(a, 15, IFCDERIVEDMEASUREVALUE.class);
		FlowConditionSingleValue = at(a, 16, IFCPOSITIVERATIOMEASURE.class);
		VelocitySingleValue = at(a, 17, IFCLINEARVELOCITYMEASURE.class);
		PressureSingleValue = at(a, 18, IFCPRESSUREMEASURE.class);
	}
}
