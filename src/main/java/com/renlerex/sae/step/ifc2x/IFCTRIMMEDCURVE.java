/*
 * Bounded curve cut from a basis curve by two trimming lists, with a sense flag and a preferred
 * trimming representation, all read from positions 0 to 4 and exposed through getters only.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import java.util.List;

public class IFCTRIMMEDCURVE extends IFCBOUNDEDCURVE {
	protected IFCCURVE BasisCurve;
	protected IFCTRIMMINGSELECT_VECTOR Trim1;
	protected IFCTRIMMINGSELECT_VECTOR Trim2;
	protected BOOLEAN SenseAgreement;
	protected IFCTRIMMINGPREFERENCE MasterRepresentation;

	public IFCCURVE getBasisCurve() {
		return BasisCurve;
	}

	public IFCTRIMMINGSELECT_VECTOR getTrim1() {
		return Trim1;
	}

	public IFCTRIMMINGSELECT_VECTOR getTrim2() {
		return Trim2;
	}

	public BOOLEAN getSenseAgreement() {
		return SenseAgreement;
	}

	public IFCTRIMMINGPREFERENCE getMasterRepresentation() {
		return MasterRepresentation;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BasisCurve = at(a, 0, IFCCURVE.class);
		// Both trims are raw vectors of the same type, so their elements are unchecked and
		// swapping positions 1 and 2 would still compile.
		Trim1 = at(a, 1, IFCTRIMMINGSELECT_VECTOR.class);
		Trim2 = at(a, 2, IFCTRIMMINGSELECT_VECTOR.class);
		SenseAgreement = at(a, 3, BOOLEAN.class);
		MasterRepresentation = at(a, 4, IFCTRIMMINGPREFERENCE.class);
	}
}
