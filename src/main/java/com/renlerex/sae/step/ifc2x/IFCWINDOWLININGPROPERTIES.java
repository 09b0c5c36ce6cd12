/*
 * Property set definition holding four IFCPOSITIVELENGTHMEASURE depth and thickness values, four
 * IFCNORMALISEDRATIOMEASURE offsets and an IFCSHAPEASPECT. setAllAttributes fills all nine from
 * consecutive positions 4 through 12, after the superclass runs on the same list. Getters expose
 * the eight measures; ShapeAspectStyle has none.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCWINDOWLININGPROPERTIES extends IFCPROPERTYSETDEFINITION {
	protected IFCPOSITIVELENGTHMEASURE LiningDepth;
	protected IFCPOSITIVELENGTHMEASURE LiningThickness;
	protected IFCPOSITIVELENGTHMEASURE TransomThickness;
	protected IFCPOSITIVELENGTHMEASURE MullionThickness;
	protected IFCNORMALISEDRATIOMEASURE FirstTransomOffset;
	protected IFCNORMALISEDRATIOMEASURE SecondTransomOffset;
	protected IFCNORMALISEDRATIOMEASURE FirstMullionOffset;
	protected IFCNORMALISEDRATIOMEASURE SecondMullionOffset;
	protected IFCSHAPEASPECT ShapeAspectStyle;

	public IFCPOSITIVELENGTHMEASURE getLiningDepth() {
		return LiningDepth;
	}

	public IFCPOSITIVELENGTHMEASURE getLiningThickness() {
		return LiningThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getTransomThickness() {
		return TransomThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getMullionThickness() {
		return MullionThickness;
	}

	public IFCNORMALISEDRATIOMEASURE getFirstTransomOffset() {
		return FirstTransomOffset;
	}

	public IFCNORMALISEDRATIOMEASURE getSecondTransomOffset() {
		return SecondTransomOffset;
	}

	public IFCNORMALISEDRATIOMEASURE getFirstMullionOffset() {
		return FirstMullionOffset;
	}

	public IFCNORMALISEDRATIOMEASURE getSecondMullionOffset() {
		return SecondMullionOffset;
	}

	@Override
	public void setAllAttributes(List a) {
		// This method reads nothing below position 4; the superclass call gets the list first.
		super.setAllAttributes(a);
		LiningDepth = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		LiningThickness = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		TransomThickness = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		MullionThickness = at(a, 7, IFCPOSITIVELENGTHMEASURE.class);
		// The four offset fields are ratio measures, unlike the length measures at positions 4 to
		// 7.
		FirstTransomOffset = at(a, 8, IFCNORMALISEDRATIOMEASURE.class);
		SecondTransomOffset = at(a, 9, IFCNORMALISEDRATIOMEASURE.class);
		FirstMullionOffset = at(a, 10, IFCNORMALISEDRATIOMEASURE.class);
		SecondMullionOffset = at(a, 11, IFCNORMALISEDRATIOMEASURE.class);
		// Position 12 is the last one this class reads.
		ShapeAspectStyle = at(a, 12, IFCSHAPEASPECT.class);
	}
}
