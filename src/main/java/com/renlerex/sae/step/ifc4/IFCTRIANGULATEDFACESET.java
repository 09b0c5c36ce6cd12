/*
 * Triangle face set that adds normals, a closed flag, coordinate indices and PnIndex at positions
 * 1 to 4, after the parent's point list at position 0.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTRIANGULATEDFACESET extends IFCTESSELLATEDFACESET {
	protected List<List<IFCPARAMETERVALUE>> Normals;
	protected IFCBOOLEAN Closed;
	protected List<List<IFCPOSITIVEINTEGER>> CoordIndex;
	protected List<IFCPOSITIVEINTEGER> PnIndex;

	/**
	 * Returns the stored nested list itself, so callers share it, and it is null until
	 * setAllAttributes has run.
	 */
	public List<List<IFCPOSITIVEINTEGER>> getCoordIndex() {
		return CoordIndex;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Normals = at(a, 1, List.class);
		Closed = at(a, 2, IFCBOOLEAN.class);
		CoordIndex = at(a, 3, List.class);
		PnIndex = at(a, 4, List.class);
	}
}
