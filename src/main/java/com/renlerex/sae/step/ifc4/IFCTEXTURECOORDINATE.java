/*
 * Base texture coordinate that holds its texture list, read from position 0; both subclasses
 * continue reading at position 1.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTEXTURECOORDINATE extends IFCPRESENTATIONITEM {
	protected List<IFCSURFACETEXTURE> Maps;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Maps = at(a, 0, List.class);
	}
}
