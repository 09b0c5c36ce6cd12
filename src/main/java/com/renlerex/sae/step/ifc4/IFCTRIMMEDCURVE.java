/*
 * Curve cut from a basis curve: after the superclass call, positions 0 to 4 supply the basis
 * curve, two trim lists, a sense flag and a trimming preference. Each value has a getter, and each
 * getter returns null until setAllAttributes has run, unlike the empty-list fallback in
 * IFCTYPEOBJECT.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTRIMMEDCURVE extends IFCBOUNDEDCURVE {
	protected IFCCURVE BasisCurve;
	protected List<IFCTRIMMINGSELECT> Trim1;
	protected List<IFCTRIMMINGSELECT> Trim2;
	protected IFCBOOLEAN SenseAgreement;
	protected IFCTRIMMINGPREFERENCE MasterRepresentation;

	public IFCCURVE getBasisCurve() {
		return BasisCurve;
	}

	public List<IFCTRIMMINGSELECT> getTrim1() {
		return Trim1;
	}

	public List<IFCTRIMMINGSELECT> getTrim2() {
		return Trim2;
	}

	public IFCBOOLEAN getSenseAgreement() {
		return SenseAgreement;
	}

	public IFCTRIMMINGPREFERENCE getMasterRepresentation() {
		return MasterRepresentation;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BasisCurve = at(a, 0, IFCCURVE.class);
		// Each trim end is kept as a list of IFCTRIMMINGSELECT items and not as a single value,
		// and the raw List class cannot convey that element type.
		Trim1 = at(a, 1, List.class);
		Trim2 = at(a, 2, List.class);
		SenseAgreement = at(a, 3, IFCBOOLEAN.class);
		MasterRepresentation = at(a, 4, IFCTRIMMINGPREFERENCE.class);
	}
}
