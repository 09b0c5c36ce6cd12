/*
 * Element that adds an assembly place and a predefined type at positions 8 and 9, right after the
 * tag that IFCELEMENT reads at 7. Only the predefined type has a getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCELEMENTASSEMBLY extends IFCELEMENT {
	protected IFCASSEMBLYPLACEENUM AssemblyPlace;
	protected IFCELEMENTASSEMBLYTYPEENUM PredefinedType;

	public IFCELEMENTASSEMBLYTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		AssemblyPlace = at(a, 8, IFCASSEMBLYPLACEENUM.class);
		PredefinedType = at(a, 9, IFCELEMENTASSEMBLYTYPEENUM.class);
	}
}
