/*
 * Half-space solid pairing a base surface with an agreement flag, read from attribute positions 0
 * and 1. It is usable wherever an IFCBOOLEANOPERAND is expected.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import java.util.List;

public class IFCHALFSPACESOLID extends IFCGEOMETRICREPRESENTATIONITEM implements IFCBOOLEANOPERAND {
	protected IFCSURFACE BaseSurface;
	protected BOOLEAN AgreementFlag;

	public IFCSURFACE getBaseSurface() {
		return BaseSurface;
	}

	public BOOLEAN getAgreementFlag() {
		return AgreementFlag;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BaseSurface = at(a, 0, IFCSURFACE.class);
		AgreementFlag = at(a, 1, BOOLEAN.class);
	}
}
