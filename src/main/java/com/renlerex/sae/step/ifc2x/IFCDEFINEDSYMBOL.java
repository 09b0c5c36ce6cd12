/*
 * Holds a symbol definition and a 2D transformation from positions 0 and 1 after the superclass
 * call; neither has an accessor.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCDEFINEDSYMBOL extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCDEFINEDSYMBOLSELECT Definition;
	protected IFCCARTESIANTRANSFORMATIONOPERATOR2D Target;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Definition = at(a, 0, IFCDEFINEDSYMBOLSELECT.class);
		Target = at(a, 1, IFCCARTESIANTRANSFORMATIONOPERATOR2D.class);
	}
}
