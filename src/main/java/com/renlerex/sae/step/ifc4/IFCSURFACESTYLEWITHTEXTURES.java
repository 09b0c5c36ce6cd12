/*
 * Surface style element that reads its list of surface textures from position 0 after the
 * inherited step.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSURFACESTYLEWITHTEXTURES extends IFCPRESENTATIONITEM implements IFCSURFACESTYLEELEMENTSELECT {
	protected List<IFCSURFACETEXTURE> Textures;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Textures = at(a, 0, List.class);
	}
}
