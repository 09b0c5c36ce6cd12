/*
 * Texture coordinate source holding vertex-based texture maps read from attribute position 0.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTEXTUREMAP extends IFCTEXTURECOORDINATE {
	protected IFCVERTEXBASEDTEXTUREMAP_VECTOR TextureMaps;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TextureMaps = at(a, 0, IFCVERTEXBASEDTEXTUREMAP_VECTOR.class);
	}
}
