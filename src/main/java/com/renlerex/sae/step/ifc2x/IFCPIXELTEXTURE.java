/*
 * Surface texture holding width, height and colour component count, plus a binary pixel vector.
 * All are read from indices 4 to 7 after the superclass pass, and only width and height have
 * getters.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPIXELTEXTURE extends IFCSURFACETEXTURE {
	protected IFCINTEGER Width;
	protected IFCINTEGER Height;
	protected IFCINTEGER ColourComponents;
	protected BINARY_VECTOR Pixel;

	public IFCINTEGER getWidth() {
		return Width;
	}

	public IFCINTEGER getHeight() {
		return Height;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Width = at(a, 4, IFCINTEGER.class);
		Height = at(a, 5, IFCINTEGER.class);
		ColourComponents = at(a, 6, IFCINTEGER.class);
		Pixel = at(a, 7, BINARY_VECTOR.class);
	}
}
