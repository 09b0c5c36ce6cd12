/*
 * Profile properties with weight per length, perimeter, minimum and maximum plate thickness, and
 * cross-section area, read from positions 2 to 6. Only the area has a getter. The other four
 * fields can be reached only from subclasses and from classes in the package.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCGENERALPROFILEPROPERTIES extends IFCPROFILEPROPERTIES {
	protected IFCMASSPERLENGTHMEASURE PhysicalWeight;
	protected IFCPOSITIVELENGTHMEASURE Perimeter;
	protected IFCPOSITIVELENGTHMEASURE MinimumPlateThickness;
	protected IFCPOSITIVELENGTHMEASURE MaximumPlateThickness;
	protected IFCAREAMEASURE CrossSectionArea;

	public IFCAREAMEASURE getCrossSectionArea() {
		return CrossSectionArea;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PhysicalWeight = at(a, 2, IFCMASSPERLENGTHMEASURE.class);
		// Perimeter and both thickness fields share one type, so wrong indices among 3, 4 and 5
		// would still compile and silently swap values.
		Perimeter = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		MinimumPlateThickness = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		MaximumPlateThickness = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		CrossSectionArea = at(a, 6, IFCAREAMEASURE.class);
	}
}
