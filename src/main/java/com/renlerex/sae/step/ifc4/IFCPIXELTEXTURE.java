/*
 * Surface texture that adds width, height and colour component count at indices 5, 6 and 7, and a
 * list of binary pixel values at index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPIXELTEXTURE extends IFCSURFACETEXTURE {
	protected IFCINTEGER Width;
	protected IFCINTEGER Height;
	protected IFCINTEGER ColourComponents;
	protected List<IFCBINARY> Pixel;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Width = at(a, 5, IFCINTEGER.class);
		Height = at(a, 6, IFCINTEGER.class);
		ColourComponents = at(a, 7, IFCINTEGER.class);
		Pixel = at(a, 8, List.class);
	}
}
