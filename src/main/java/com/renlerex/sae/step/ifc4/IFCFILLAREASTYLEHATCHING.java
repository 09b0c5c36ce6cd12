/*
 * Holds hatching parameters read from positions 0 to 4. In order these are the line's curve style,
 * the offset to the next line as a select value, two cartesian points for the reference line and
 * the pattern start, and the line angle. None of the fields has a getter, and the class can be
 * used wherever IFCFILLSTYLESELECT is expected, such as in IFCFILLAREASTYLE's FillStyles list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFILLAREASTYLEHATCHING extends IFCGEOMETRICREPRESENTATIONITEM implements IFCFILLSTYLESELECT {
	protected IFCCURVESTYLE HatchLineAppearance;
	protected IFCHATCHLINEDISTANCESELECT StartOfNextHatchLine;
	protected IFCCARTESIANPOINT PointOfReferenceHatchLine;
	protected IFCCARTESIANPOINT PatternStart;
	protected IFCPLANEANGLEMEASURE HatchLineAngle;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		HatchLineAppearance = at(a, 0, IFCCURVESTYLE.class);
		StartOfNextHatchLine = at(a, 1, IFCHATCHLINEDISTANCESELECT.class);
		PointOfReferenceHatchLine = at(a, 2, IFCCARTESIANPOINT.class);
		PatternStart = at(a, 3, IFCCARTESIANPOINT.class);
		HatchLineAngle = at(a, 4, IFCPLANEANGLEMEASURE.class);
	}
}
