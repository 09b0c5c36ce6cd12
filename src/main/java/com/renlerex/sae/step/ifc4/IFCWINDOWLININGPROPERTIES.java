/*
 * Property set holding twelve values taken from positions 4 to 15 of the attribute list, after
 * IFCPREDEFINEDPROPERTYSET.setAllAttributes has run. The depth and the three thicknesses use
 * positive or non-negative length types. The four transom and mullion offsets are
 * IFCNORMALISEDRATIOMEASUREs, and the three lining offsets are plain IFCLENGTHMEASUREs. Only the
 * first eight values have getters. ShapeAspectStyle and the offsets at positions 13 to 15 are held
 * only in protected fields.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCWINDOWLININGPROPERTIES extends IFCPREDEFINEDPROPERTYSET {
	protected IFCPOSITIVELENGTHMEASURE LiningDepth;
	protected IFCNONNEGATIVELENGTHMEASURE LiningThickness;
	protected IFCNONNEGATIVELENGTHMEASURE TransomThickness;
	protected IFCNONNEGATIVELENGTHMEASURE MullionThickness;
	protected IFCNORMALISEDRATIOMEASURE FirstTransomOffset;
	protected IFCNORMALISEDRATIOMEASURE SecondTransomOffset;
	protected IFCNORMALISEDRATIOMEASURE FirstMullionOffset;
	protected IFCNORMALISEDRATIOMEASURE SecondMullionOffset;
	protected IFCSHAPEASPECT ShapeAspectStyle;
	protected IFCLENGTHMEASURE LiningOffset;
	protected IFCLENGTHMEASURE LiningToPanelOffsetX;
	protected IFCLENGTHMEASURE LiningToPanelOffsetY;

	public IFCPOSITIVELENGTHMEASURE getLiningDepth() {
		return LiningDepth;
	}

	public IFCNONNEGATIVELENGTHMEASURE getLiningThickness() {
		return LiningThickness;
	}

	public IFCNONNEGATIVELENGTHMEASURE getTransomThickness() {
		return TransomThickness;
	}

	public IFCNONNEGATIVELENGTHMEASURE getMullionThickness() {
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
		// The superclass call comes first, so its fields are set before these twelve. Each read
		// below uses a fixed index, so the reads could run in any order, but every index must
		// match the layout of the list. For example, an extra value at position 6 would move
		// TransomThickness to 7 and SecondMullionOffset to 12.
		super.setAllAttributes(a);
		LiningDepth = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		LiningThickness = at(a, 5, IFCNONNEGATIVELENGTHMEASURE.class);
		TransomThickness = at(a, 6, IFCNONNEGATIVELENGTHMEASURE.class);
		MullionThickness = at(a, 7, IFCNONNEGATIVELENGTHMEASURE.class);
		FirstTransomOffset = at(a, 8, IFCNORMALISEDRATIOMEASURE.class);
		SecondTransomOffset = at(a, 9, IFCNORMALISEDRATIOMEASURE.class);
		FirstMullionOffset = at(a, 10, IFCNORMALISEDRATIOMEASURE.class);
		SecondMullionOffset = at(a, 11, IFCNORMALISEDRATIOMEASURE.class);
		ShapeAspectStyle = at(a, 12, IFCSHAPEASPECT.class);
		LiningOffset = at(a, 13, IFCLENGTHMEASURE.class);
		LiningToPanelOffsetX = at(a, 14, IFCLENGTHMEASURE.class);
		LiningToPanelOffsetY = at(a, 15, IFCLENGTHMEASURE.class);
	}
}
