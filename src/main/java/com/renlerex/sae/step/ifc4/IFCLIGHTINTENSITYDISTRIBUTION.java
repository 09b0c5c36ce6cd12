/*
 * Pairs a distribution curve enum at position 0 with a raw list of IFCLIGHTDISTRIBUTIONDATA at
 * position 1, and can fill the goniometric light source's data source field.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCLIGHTINTENSITYDISTRIBUTION extends SuperRoot implements IFCLIGHTDISTRIBUTIONDATASOURCESELECT {
	protected IFCLIGHTDISTRIBUTIONCURVEENUM LightDistributionCurve;
	protected List<IFCLIGHTDISTRIBUTIONDATA> DistributionData;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		LightDistributionCurve = at(a, 0, IFCLIGHTDISTRIBUTIONCURVEENUM.class);
		DistributionData = at(a, 1, List.class);
	}
}
