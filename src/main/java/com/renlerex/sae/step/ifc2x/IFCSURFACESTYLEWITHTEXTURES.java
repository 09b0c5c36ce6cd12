/*
 * Surface style element whose single attribute, at position 0, is a raw list of surface textures.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCSURFACESTYLEWITHTEXTURES extends SuperRoot implements IFCSURFACESTYLEELEMENTSELECT {
	protected IFCSURFACETEXTURE_VECTOR Textures;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Textures = at(a, 0, IFCSURFACETEXTURE_VECTOR.class);
	}
}
