/*
 * Connection geometry given by a surface on each of the two elements, set from indexes 0 and 1.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONNECTIONSURFACEGEOMETRY extends IFCCONNECTIONGEOMETRY {
	protected IFCSURFACEORFACESURFACE SurfaceOnRelatingElement;
	protected IFCSURFACEORFACESURFACE SurfaceOnRelatedElement;

	/**
	 * Only the relating surface has a getter; it returns null until setAllAttributes has run.
	 */
	public IFCSURFACEORFACESURFACE getSurfaceOnRelatingElement() {
		return SurfaceOnRelatingElement;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SurfaceOnRelatingElement = at(a, 0, IFCSURFACEORFACESURFACE.class);
		SurfaceOnRelatedElement = at(a, 1, IFCSURFACEORFACESURFACE.class);
	}
}
