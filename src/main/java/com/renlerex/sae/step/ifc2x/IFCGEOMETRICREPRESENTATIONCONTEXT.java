/*
 * Representation context with a dimension count, a precision, a world coordinate system and a
 * true-north direction, read from positions 2 to 5.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;
import java.util.List;

public class IFCGEOMETRICREPRESENTATIONCONTEXT extends IFCREPRESENTATIONCONTEXT {
	protected IFCDIMENSIONCOUNT CoordinateSpaceDimension;
	protected REAL Precision;
	protected IFCAXIS2PLACEMENT WorldCoordinateSystem;
	protected IFCDIRECTION TrueNorth;
	/**
	 * Transient and not read from the attribute list, so setAllAttributes leaves it unchanged and
	 * default serialization skips it.
	 */
	protected transient IFCGEOMETRICREPRESENTATIONSUBCONTEXT_VECTOR HasSubContexts;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CoordinateSpaceDimension = at(a, 2, IFCDIMENSIONCOUNT.class);
		// Uses the base REAL type rather than a named measure class.
		Precision = at(a, 3, REAL.class);
		WorldCoordinateSystem = at(a, 4, IFCAXIS2PLACEMENT.class);
		TrueNorth = at(a, 5, IFCDIRECTION.class);
	}
}
