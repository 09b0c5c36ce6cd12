/*
 * Surface texture holding a raster format identifier and binary raster data, read from attribute
 * positions 5 and 6 after the inherited ones.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBLOBTEXTURE extends IFCSURFACETEXTURE {
	protected IFCIDENTIFIER RasterFormat;
	protected IFCBINARY RasterCode;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RasterFormat = at(a, 5, IFCIDENTIFIER.class);
		RasterCode = at(a, 6, IFCBINARY.class);
	}
}
