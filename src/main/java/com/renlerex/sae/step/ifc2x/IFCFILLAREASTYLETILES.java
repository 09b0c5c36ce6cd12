/*
 * Tile fill style holding a repeat factor, a vector of tile shapes and a positive scale, read from
 * positions 0, 1 and 2. It also fills the fill-style select role. The tile vector is a raw Vector,
 * so the compiler does not check its elements.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFILLAREASTYLETILES extends IFCGEOMETRICREPRESENTATIONITEM implements IFCFILLSTYLESELECT {
	protected IFCONEDIRECTIONREPEATFACTOR TilingPattern;
	protected IFCFILLAREASTYLETILESHAPESELECT_VECTOR Tiles;
	protected IFCPOSITIVERATIOMEASURE TilingScale;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TilingPattern = at(a, 0, IFCONEDIRECTIONREPEATFACTOR.class);
		Tiles = at(a, 1, IFCFILLAREASTYLETILESHAPESELECT_VECTOR.class);
		TilingScale = at(a, 2, IFCPOSITIVERATIOMEASURE.class);
	}
}
