/*
 * Adds a URI reference read at position 5, after the parent has filled its texture fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCIMAGETEXTURE extends IFCSURFACETEXTURE {
	protected IFCURIREFERENCE URLReference;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		URLReference = at(a, 5, IFCURIREFERENCE.class);
	}
}
