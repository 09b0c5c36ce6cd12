/*
 * Holds the numbers of a coordinate operation: eastings, northings and orthogonal height as
 * lengths, plus x-axis abscissa, ordinate and scale as reals, at positions 2 to 7.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCMAPCONVERSION extends IFCCOORDINATEOPERATION {
	protected IFCLENGTHMEASURE Eastings;
	protected IFCLENGTHMEASURE Northings;
	protected IFCLENGTHMEASURE OrthogonalHeight;
	protected IFCREAL XAxisAbscissa;
	protected IFCREAL XAxisOrdinate;
	protected IFCREAL Scale;

	@Override
	public void setAllAttributes(List a) {
		// The superclass call runs first; this class reads nothing at positions 0 and 1.
		super.setAllAttributes(a);
		Eastings = at(a, 2, IFCLENGTHMEASURE.class);
		Northings = at(a, 3, IFCLENGTHMEASURE.class);
		OrthogonalHeight = at(a, 4, IFCLENGTHMEASURE.class);
		XAxisAbscissa = at(a, 5, IFCREAL.class);
		XAxisOrdinate = at(a, 6, IFCREAL.class);
		Scale = at(a, 7, IFCREAL.class);
	}
}
