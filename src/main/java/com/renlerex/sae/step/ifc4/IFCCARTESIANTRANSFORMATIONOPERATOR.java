/*
 * Cartesian transformation described by two axis directions, a local origin and a scale, read from
 * attribute positions 0 to 3. The 3D subclass adds a third axis at position 4, and the non-uniform
 * subclasses add further scales after that.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCARTESIANTRANSFORMATIONOPERATOR extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCDIRECTION Axis1;
	protected IFCDIRECTION Axis2;
	protected IFCCARTESIANPOINT LocalOrigin;
	protected IFCREAL Scale;

	public IFCDIRECTION getAxis1() {
		return Axis1;
	}

	public IFCDIRECTION getAxis2() {
		return Axis2;
	}

	public IFCCARTESIANPOINT getLocalOrigin() {
		return LocalOrigin;
	}

	public IFCREAL getScale() {
		return Scale;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Axis1 = at(a, 0, IFCDIRECTION.class);
		Axis2 = at(a, 1, IFCDIRECTION.class);
		LocalOrigin = at(a, 2, IFCCARTESIANPOINT.class);
		Scale = at(a, 3, IFCREAL.class);
	}
}
