/*
 * One record of light distribution data, with a main plane angle at position 0 and lists of
 * secondary angles and luminous intensities at positions 1 and 2.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCLIGHTDISTRIBUTIONDATA extends SuperRoot {
	protected IFCPLANEANGLEMEASURE MainPlaneAngle;
	protected List<IFCPLANEANGLEMEASURE> SecondaryPlaneAngle;
	protected List<IFCLUMINOUSINTENSITYDISTRIBUTIONMEASURE> LuminousIntensity;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MainPlaneAngle = at(a, 0, IFCPLANEANGLEMEASURE.class);
		// Both lists come through the raw List class, so neither their element types nor their
		// lengths are checked here.
		SecondaryPlaneAngle = at(a, 1, List.class);
		LuminousIntensity = at(a, 2, List.class);
	}
}
