/*
 * Adds concrete-specific values at positions 6 to 11, after the mechanical properties parent fills
 * 0 through 5.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCMECHANICALCONCRETEMATERIALPROPERTIES extends IFCMECHANICALMATERIALPROPERTIES {
	protected IFCPRESSUREMEASURE CompressiveStrength;
	protected IFCPOSITIVELENGTHMEASURE MaxAggregateSize;
	protected IFCTEXT AdmixturesDescription;
	protected IFCTEXT Workability;
	protected IFCNORMALISEDRATIOMEASURE ProtectivePoreRatio;
	protected IFCTEXT WaterImpermeability;

	@Override
	public void setAllAttributes(List a) {
		// Three fields share IFCTEXT, so admixtures at 8, workability at 9 and water
		// impermeability at 11 are told apart only by position.
		super.setAllAttributes(a);
		CompressiveStrength = at(a, 6, IFCPRESSUREMEASURE.class);
		MaxAggregateSize = at(a, 7, IFCPOSITIVELENGTHMEASURE.class);
		AdmixturesDescription = at(a, 8, IFCTEXT.class);
		Workability = at(a, 9, IFCTEXT.class);
		ProtectivePoreRatio = at(a, 10, IFCNORMALISEDRATIOMEASURE.class);
		WaterImpermeability = at(a, 11, IFCTEXT.class);
	}
}
