/*
 * Manifold solid with an extra vector of closed void shells. setAllAttributes reads the vector
 * from attribute position 1, after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFACETEDBREPWITHVOIDS extends IFCMANIFOLDSOLIDBREP {
	protected IFCCLOSEDSHELL_VECTOR Voids;

	public IFCCLOSEDSHELL_VECTOR getVoids() {
		return Voids;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Voids = at(a, 1, IFCCLOSEDSHELL_VECTOR.class);
	}
}
