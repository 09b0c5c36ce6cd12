/*
 * Holds moisture-related material values read from a positional attribute list, extending the
 * material-properties record whose own setAllAttributes fills position 0.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCHYGROSCOPICMATERIALPROPERTIES extends IFCMATERIALPROPERTIES {
	protected IFCPOSITIVERATIOMEASURE UpperVaporResistanceFactor;
	protected IFCPOSITIVERATIOMEASURE LowerVaporResistanceFactor;
	protected IFCISOTHERMALMOISTURECAPACITYMEASURE IsothermalMoistureCapacity;
	protected IFCVAPORPERMEABILITYMEASURE VaporPermeability;
	protected IFCMOISTUREDIFFUSIVITYMEASURE MoistureDiffusivity;

	@Override
	public void setAllAttributes(List a) {
		// The parent fills position 0 first, so these five values start at position 1: for a
		// six-item list, indexes 1 through 5 map to the fields in declaration order.
		super.setAllAttributes(a);
		UpperVaporResistanceFactor = at(a, 1, IFCPOSITIVERATIOMEASURE.class);
		LowerVaporResistanceFactor = at(a, 2, IFCPOSITIVERATIOMEASURE.class);
		IsothermalMoistureCapacity = at(a, 3, IFCISOTHERMALMOISTURECAPACITYMEASURE.class);
		VaporPermeability = at(a, 4, IFCVAPORPERMEABILITYMEASURE.class);
		MoistureDiffusivity = at(a, 5, IFCMOISTUREDIFFUSIVITYMEASURE.class);
	}
}
