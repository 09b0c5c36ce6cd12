/*
 * Reads a vector of shells from position 0 after the superclass call and exposes it through
 * getSbsmBoundary.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSHELLBASEDSURFACEMODEL extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCSHELL_VECTOR SbsmBoundary;

	public IFCSHELL_VECTOR getSbsmBoundary() {
		return SbsmBoundary;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SbsmBoundary = at(a, 0, IFCSHELL_VECTOR.class);
	}
}
