/*
 * Holds a tendon's predefined type and seven physical quantities, all read from one positional
 * attribute list. setAllAttributes lets the superclass read that same list first, then fills this
 * class's fields from positions 9 to 16 in declaration order. The getters return the stored fields
 * unchanged, so each one is null until setAllAttributes has run.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTENDON extends IFCREINFORCINGELEMENT {
	protected IFCTENDONTYPEENUM PredefinedType;
	protected IFCPOSITIVELENGTHMEASURE NominalDiameter;
	protected IFCAREAMEASURE CrossSectionArea;
	protected IFCFORCEMEASURE TensionForce;
	protected IFCPRESSUREMEASURE PreStress;
	protected IFCNORMALISEDRATIOMEASURE FrictionCoefficient;
	protected IFCPOSITIVELENGTHMEASURE AnchorageSlip;
	protected IFCPOSITIVELENGTHMEASURE MinCurvatureRadius;

	public IFCTENDONTYPEENUM getPredefinedType() {
		return PredefinedType;
	}

	public IFCPOSITIVELENGTHMEASURE getNominalDiameter() {
		return NominalDiameter;
	}

	public IFCAREAMEASURE getCrossSectionArea() {
		return CrossSectionArea;
	}

	public IFCFORCEMEASURE getTensionForce() {
		return TensionForce;
	}

	public IFCPRESSUREMEASURE getPreStress() {
		return PreStress;
	}

	public IFCNORMALISEDRATIOMEASURE getFrictionCoefficient() {
		return FrictionCoefficient;
	}

	public IFCPOSITIVELENGTHMEASURE getAnchorageSlip() {
		return AnchorageSlip;
	}

	public IFCPOSITIVELENGTHMEASURE getMinCurvatureRadius() {
		return MinCurvatureRadius;
	}

	@Override
	public void setAllAttributes(List a) {
		// The superclass gets the whole list a, not a slice of it, so every index below is an
		// absolute position in a and not an offset past the parent's attributes.
		super.setAllAttributes(a);
		// Positions map one-to-one onto the fields in declaration order: position 9 is
		// PredefinedType, 12 is TensionForce and 16 is MinCurvatureRadius, so changing one number
		// moves exactly one attribute.
		PredefinedType = at(a, 9, IFCTENDONTYPEENUM.class);
		NominalDiameter = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
		CrossSectionArea = at(a, 11, IFCAREAMEASURE.class);
		TensionForce = at(a, 12, IFCFORCEMEASURE.class);
		PreStress = at(a, 13, IFCPRESSUREMEASURE.class);
		FrictionCoefficient = at(a, 14, IFCNORMALISEDRATIOMEASURE.class);
		AnchorageSlip = at(a, 15, IFCPOSITIVELENGTHMEASURE.class);
		MinCurvatureRadius = at(a, 16, IFCPOSITIVELENGTHMEASURE.class);
	}
}
