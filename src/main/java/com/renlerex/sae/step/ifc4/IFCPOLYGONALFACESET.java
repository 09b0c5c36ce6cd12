/*
 * Tessellated face set that reads a closed flag at index 1, a face list at index 2 and an index
 * list at index 3. Index 0 is not read here.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPOLYGONALFACESET extends IFCTESSELLATEDFACESET {
	protected IFCBOOLEAN Closed;
	protected List<IFCINDEXEDPOLYGONALFACE> Faces;
	protected List<IFCPOSITIVEINTEGER> PnIndex;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Closed = at(a, 1, IFCBOOLEAN.class);
		Faces = at(a, 2, List.class);
		PnIndex = at(a, 3, List.class);
	}
}
