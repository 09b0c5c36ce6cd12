/*
 * Texture variant adding a raster format identifier at index 4 and a BOOLEAN raster code at index
 * 5, both read after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import java.util.List;

public class IFCBLOBTEXTURE extends IFCSURFACETEXTURE {
	protected IFCIDENTIFIER RasterFormat;
	protected BOOLEAN RasterCode;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RasterFormat = at(a, 4, IFCIDENTIFIER.class);
		RasterCode = at(a, 5, BOOLEAN.class);
	}
}
