/*
 * Reinforcing bar that adds five attributes to its reinforcing element parent. Each is set only by
 * setAllAttributes and returned unchanged by its getter.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCREINFORCINGBAR extends IFCREINFORCINGELEMENT {
	protected IFCPOSITIVELENGTHMEASURE NominalDiameter;
	protected IFCAREAMEASURE CrossSectionArea;
	protected IFCPOSITIVELENGTHMEASURE BarLength;
	protected IFCREINFORCINGBARROLEENUM BarRole;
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

	public IFCREINFORCINGBARROLEENUM getBarRole() {
		return BarRole;
	}

	public IFCREINFORCINGBARSURFACEENUM getBarSurface() {
		return BarSurface;
	}

	@Override
	public void setAllAttributes(List a) {
		// The parent reads steel grade from position 8, so this class starts at 9.
		super.setAllAttributes(a);
		// Positions 9 to 13 hold diameter, cross-section area, length, role enum and surface enum,
		// in that order.
		NominalDiameter = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
		CrossSectionArea = at(a, 10, IFCAREAMEASURE.class);
		BarLength = at(a, 11, IFCPOSITIVELENGTHMEASURE.class);
		BarRole = at(a, 12, IFCREINFORCINGBARROLEENUM.class);
		BarSurface = at(a, 13, IFCREINFORCINGBARSURFACEENUM.class);
	}
}
