/*
 * Structural action that also records projected-or-true length, read at position 11 after the
 * parent fills positions 9 and 10.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTRUCTURALLINEARACTION extends IFCSTRUCTURALACTION {
	protected IFCPROJECTEDORTRUELENGTHENUM ProjectedOrTrue;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ProjectedOrTrue = at(a, 11, IFCPROJECTEDORTRUELENGTHENUM.class);
	}
}
