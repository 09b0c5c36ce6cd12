/*
 * Holds a list of coordinate lists read from position 0; the raw List class cannot convey the
 * nested element types.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTEXTUREVERTEXLIST extends IFCPRESENTATIONITEM {
	protected List<List<IFCPARAMETERVALUE>> TexCoordsList;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TexCoordsList = at(a, 0, List.class);
	}
}
