/*
 * Extends the surface texture record with an identifier read from position 4, after the parent has
 * read its own attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCIMAGETEXTURE extends IFCSURFACETEXTURE {
	protected IFCIDENTIFIER UrlReference;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		UrlReference = at(a, 4, IFCIDENTIFIER.class);
	}
}
