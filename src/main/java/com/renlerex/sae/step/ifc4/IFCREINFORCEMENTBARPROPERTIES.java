/*
 * Stores bar data for a predefined property set: area, steel grade, surface kind, depth, diameter
 * and count.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCREINFORCEMENTBARPROPERTIES extends IFCPREDEFINEDPROPERTIES {
	protected IFCAREAMEASURE TotalCrossSectionArea;
	protected IFCLABEL SteelGrade;
	protected IFCREINFORCINGBARSURFACEENUM BarSurface;
	protected IFCLENGTHMEASURE EffectiveDepth;
	protected IFCPOSITIVELENGTHMEASURE NominalBarDiameter;
	protected IFCCOUNTMEASURE BarCount;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Indexing starts at 0 here, so positions 0 to 5 map one to one onto the six fields in
		// declaration order.
		TotalCrossSectionArea = at(a, 0, IFCAREAMEASURE.class);
		SteelGrade = at(a, 1, IFCLABEL.class);
		BarSurface = at(a, 2, IFCREINFORCINGBARSURFACEENUM.class);
		EffectiveDepth = at(a, 3, IFCLENGTHMEASURE.class);
		NominalBarDiameter = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		BarCount = at(a, 5, IFCCOUNTMEASURE.class);
	}
}
