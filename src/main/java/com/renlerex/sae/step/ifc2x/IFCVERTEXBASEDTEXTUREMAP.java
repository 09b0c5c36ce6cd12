/*
 * SuperRoot entity with two list fields, TextureVertices and TexturePoints, filled from positions
 * 0 and 1 by setAllAttributes and with no accessors here.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCVERTEXBASEDTEXTUREMAP extends SuperRoot {
	protected IFCTEXTUREVERTEX_VECTOR TextureVertices;
	protected IFCCARTESIANPOINT_VECTOR TexturePoints;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TextureVertices = at(a, 0, IFCTEXTUREVERTEX_VECTOR.class);
		TexturePoints = at(a, 1, IFCCARTESIANPOINT_VECTOR.class);
	}
}
