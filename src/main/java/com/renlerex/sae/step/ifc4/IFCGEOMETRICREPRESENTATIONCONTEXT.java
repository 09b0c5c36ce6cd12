/*
 * Holds a geometric context's coordinate dimension, precision, world coordinate system and
 * true-north direction, read from positions 2 to 5 after the parent's fields.
 * IFCGEOMETRICREPRESENTATIONSUBCONTEXT extends it and continues at position 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCGEOMETRICREPRESENTATIONCONTEXT extends IFCREPRESENTATIONCONTEXT implements IFCCOORDINATEREFERENCESYSTEMSELECT {
	protected IFCDIMENSIONCOUNT CoordinateSpaceDimension;
	protected IFCREAL Precision;
	protected IFCAXIS2PLACEMENT WorldCoordinateSystem;
	protected IFCDIRECTION TrueNorth;
	/**
	 * Both lists are transient, so Java serialization skips them, and setAllAttributes does not
	 * fill them.
	 */
	protected transient List<IFCGEOMETRICREPRESENTATIONSUBCONTEXT> HasSubContexts;
	protected transient List<IFCCOORDINATEOPERATION> HasCoordinateOperation;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		CoordinateSpaceDimension = at(a, 2, IFCDIMENSIONCOUNT.class);
		Precision = at(a, 3, IFCREAL.class);
		WorldCoordinateSystem = at(a, 4, IFCAXIS2PLACEMENT.class);
		TrueNorth = at(a, 5, IFCDIRECTION.class);
	}
}
