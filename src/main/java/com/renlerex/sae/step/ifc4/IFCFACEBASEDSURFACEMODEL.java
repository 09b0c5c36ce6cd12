/*
 * Holds a surface model as a list of connected face sets read from position 0. getFbsmFaces
 * returns that list as stored, so it is null whenever at yields null.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFACEBASEDSURFACEMODEL extends IFCGEOMETRICREPRESENTATIONITEM implements IFCSURFACEORFACESURFACE {
	protected List<IFCCONNECTEDFACESET> FbsmFaces;

	public List<IFCCONNECTEDFACESET> getFbsmFaces() {
		return FbsmFaces;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		FbsmFaces = at(a, 0, List.class);
	}
}
