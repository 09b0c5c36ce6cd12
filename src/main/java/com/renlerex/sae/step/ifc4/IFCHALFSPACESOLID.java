/*
 * Holds a half-space as a base surface (position 0) and an agreement flag (position 1), both
 * returned as read by getters. The class can serve as an IFCBOOLEANOPERAND.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCHALFSPACESOLID extends IFCGEOMETRICREPRESENTATIONITEM implements IFCBOOLEANOPERAND {
	protected IFCSURFACE BaseSurface;
	protected IFCBOOLEAN AgreementFlag;

	public IFCSURFACE getBaseSurface() {
		return BaseSurface;
	}

	public IFCBOOLEAN getAgreementFlag() {
		return AgreementFlag;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BaseSurface = at(a, 0, IFCSURFACE.class);
		AgreementFlag = at(a, 1, IFCBOOLEAN.class);
	}
}
