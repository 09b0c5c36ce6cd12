/*
 * Surface model holding a vector of connected face sets read from position 0. It can be used
 * wherever an IFCSURFACEORFACESURFACE is expected.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFACEBASEDSURFACEMODEL extends IFCGEOMETRICREPRESENTATIONITEM implements IFCSURFACEORFACESURFACE {
	protected IFCCONNECTEDFACESET_VECTOR FbsmFaces;

	public IFCCONNECTEDFACESET_VECTOR getFbsmFaces() {
		return FbsmFaces;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		FbsmFaces = at(a, 0, IFCCONNECTEDFACESET_VECTOR.class);
	}
}
