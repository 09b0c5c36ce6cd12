/*
 * Holds a tile pattern as a vector list (position 0), a styled-item list (position 1) and a
 * positive scale (position 2). The class can fill an IFCFILLSTYLESELECT slot.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFILLAREASTYLETILES extends IFCGEOMETRICREPRESENTATIONITEM implements IFCFILLSTYLESELECT {
	protected List<IFCVECTOR> TilingPattern;
	protected List<IFCSTYLEDITEM> Tiles;
	protected IFCPOSITIVERATIOMEASURE TilingScale;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TilingPattern = at(a, 0, List.class);
		Tiles = at(a, 1, List.class);
		TilingScale = at(a, 2, IFCPOSITIVERATIOMEASURE.class);
	}
}
