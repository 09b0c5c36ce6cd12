/*
 * Solid model whose single attribute, the tree root at index 0, may be any IFCCSGSELECT.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCSGSOLID extends IFCSOLIDMODEL {
	protected IFCCSGSELECT TreeRootExpression;

	public IFCCSGSELECT getTreeRootExpression() {
		return TreeRootExpression;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TreeRootExpression = at(a, 0, IFCCSGSELECT.class);
	}
}
