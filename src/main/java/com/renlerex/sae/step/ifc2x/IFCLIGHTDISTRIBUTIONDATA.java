/*
 * Holds one main plane angle, a list of secondary angles and a list of luminous intensities, read
 * from positions 0, 1 and 2. Entries are gathered in the distribution data vector that the
 * intensity distribution class keeps.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCLIGHTDISTRIBUTIONDATA extends SuperRoot {
	protected IFCPLANEANGLEMEASURE MainPlaneAngle;
	protected IFCPLANEANGLEMEASURE_VECTOR SecondaryPlaneAngle;
	protected IFCLUMINOUSINTENSITYDISTRIBUTIONMEASURE_VECTOR LuminousIntensity;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		MainPlaneAngle = at(a, 0, IFCPLANEANGLEMEASURE.class);
		SecondaryPlaneAngle = at(a, 1, IFCPLANEANGLEMEASURE_VECTOR.class);
		LuminousIntensity = at(a, 2, IFCLUMINOUSINTENSITYDISTRIBUTIONMEASURE_VECTOR.class);
	}
}
