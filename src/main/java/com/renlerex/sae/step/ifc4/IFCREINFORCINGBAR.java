/*
 * Describes a reinforcing bar instance: diameter, area, length, predefined kind and surface, read
 * from positions 9 to 13 after the parent reads the steel grade at 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCREINFORCINGBAR extends IFCREINFORCINGELEMENT {
	protected IFCPOSITIVELENGTHMEASURE NominalDiameter;
	protected IFCAREAMEASURE CrossSectionArea;
	protected IFCPOSITIVELENGTHMEASURE BarLength;
	/**
	 * Read at position 12 but, unlike the other four fields, has no getter.
	 */
	protected IFCREINFORCINGBARTYPEENUM PredefinedType;
	protected IFCREINFORCINGBARSURFACEENUM BarSurface;

	public IFCPOSITIVELENGTHMEASURE getNominalDiameter() {
		return NominalDiameter;
	}

	public IFCAREAMEASURE getCrossSectionArea() {
		return CrossSectionArea;
	}

	public IFCPOSITIVELENGTHMEASURE getBarLength() {
		return BarLength;
	}

	public IFCREINFORCINGBARSURFACEENUM getBarSurface() {
		return BarSurface;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		NominalDiameter = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
		CrossSectionArea = at(a, 10, IFCAREAMEASURE.class);
		BarLength = at(a, 11, IFCPOSITIVELENGTHMEASURE.class);
		PredefinedType = at(a, 12, IFCREINFORCINGBARTYPEENUM.class);
		BarSurface = at(a, 13, IFCREINFORCINGBARSURFACEENUM.class);
	}
}
