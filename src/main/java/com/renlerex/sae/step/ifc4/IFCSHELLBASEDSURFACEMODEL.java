/*
 * Surface model holding one list of shells, set from index 0.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSHELLBASEDSURFACEMODEL extends IFCGEOMETRICREPRESENTATIONITEM {
	protected List<IFCSHELL> SbsmBoundary;

	/**
	 * Returns the stored list itself, which is null before setAllAttributes assigns it.
	 */
	public List<IFCSHELL> getSbsmBoundary() {
		return SbsmBoundary;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SbsmBoundary = at(a, 0, List.class);
	}
}
