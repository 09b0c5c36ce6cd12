/*
 * Extends the indexed texture map with a nested list of texture coordinate indices, read from
 * attribute position 3 after the superclass call.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCINDEXEDTRIANGLETEXTUREMAP extends IFCINDEXEDTEXTUREMAP {
	protected List<List<IFCPOSITIVEINTEGER>> TexCoordIndex;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TexCoordIndex = at(a, 3, List.class);
	}
}
