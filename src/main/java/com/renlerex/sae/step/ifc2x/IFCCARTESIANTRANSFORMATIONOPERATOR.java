/*
 * Transformation holding two axis directions, a local origin and a REAL scale, read from indices 0
 * to 3. Only Scale has a setter. The 3D operator and its non-uniform subclass read further
 * positions, starting at 4.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;
import java.util.List;

public class IFCCARTESIANTRANSFORMATIONOPERATOR extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCDIRECTION Axis1;
	protected IFCDIRECTION Axis2;
	protected IFCCARTESIANPOINT LocalOrigin;
	protected REAL Scale;

	public IFCDIRECTION getAxis1() {
		return Axis1;
	}

	public IFCDIRECTION getAxis2() {
		return Axis2;
	}

	public IFCCARTESIANPOINT getLocalOrigin() {
		return LocalOrigin;
	}

	public REAL getScale() {
		return Scale;
	}

	public void setScale(REAL value) {
		Scale = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Axis1 = at(a, 0, IFCDIRECTION.class);
		Axis2 = at(a, 1, IFCDIRECTION.class);
		LocalOrigin = at(a, 2, IFCCARTESIANPOINT.class);
		Scale = at(a, 3, REAL.class);
	}
}
