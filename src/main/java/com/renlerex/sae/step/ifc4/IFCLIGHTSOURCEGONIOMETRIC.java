/*
 * Adds a placement, colour appearance, colour temperature, luminous flux, emission source and
 * distribution data source from positions 4 to 9, after the four light source attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLIGHTSOURCEGONIOMETRIC extends IFCLIGHTSOURCE {
	protected IFCAXIS2PLACEMENT3D Position;
	protected IFCCOLOURRGB ColourAppearance;
	protected IFCTHERMODYNAMICTEMPERATUREMEASURE ColourTemperature;
	protected IFCLUMINOUSFLUXMEASURE LuminousFlux;
	protected IFCLIGHTEMISSIONSOURCEENUM LightEmissionSource;
	protected IFCLIGHTDISTRIBUTIONDATASOURCESELECT LightDistributionDataSource;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Position = at(a, 4, IFCAXIS2PLACEMENT3D.class);
		ColourAppearance = at(a, 5, IFCCOLOURRGB.class);
		ColourTemperature = at(a, 6, IFCTHERMODYNAMICTEMPERATUREMEASURE.class);
		LuminousFlux = at(a, 7, IFCLUMINOUSFLUXMEASURE.class);
		LightEmissionSource = at(a, 8, IFCLIGHTEMISSIONSOURCEENUM.class);
		// Typed by the select interface, so any implementing class, such as
		// IFCLIGHTINTENSITYDISTRIBUTION, can be stored here.
		LightDistributionDataSource = at(a, 9, IFCLIGHTDISTRIBUTIONDATASOURCESELECT.class);
	}
}
