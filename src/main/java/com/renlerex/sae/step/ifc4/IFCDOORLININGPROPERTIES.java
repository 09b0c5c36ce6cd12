/*
 * Property set of thirteen length and shape values, read from positions 4 to 16 of the attribute
 * list in field order after the inherited property-set attributes. Ten of them have public
 * getters; the shape aspect and the two lining-to-panel offsets do not.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDOORLININGPROPERTIES extends IFCPREDEFINEDPROPERTYSET {
	protected IFCPOSITIVELENGTHMEASURE LiningDepth;
	protected IFCNONNEGATIVELENGTHMEASURE LiningThickness;
	protected IFCPOSITIVELENGTHMEASURE ThresholdDepth;
	protected IFCNONNEGATIVELENGTHMEASURE ThresholdThickness;
	protected IFCNONNEGATIVELENGTHMEASURE TransomThickness;
	/**
	 * The three offsets use the plain length measure type, unlike the depths and thicknesses,
	 * which use positive or non-negative measure types.
	 */
	protected IFCLENGTHMEASURE TransomOffset;
	protected IFCLENGTHMEASURE LiningOffset;
	protected IFCLENGTHMEASURE ThresholdOffset;
	protected IFCPOSITIVELENGTHMEASURE CasingThickness;
	protected IFCPOSITIVELENGTHMEASURE CasingDepth;
	protected IFCSHAPEASPECT ShapeAspectStyle;
	protected IFCLENGTHMEASURE LiningToPanelOffsetX;
	protected IFCLENGTHMEASURE LiningToPanelOffsetY;

	public IFCPOSITIVELENGTHMEASURE getLiningDepth() {
		return LiningDepth;
	}

	public IFCNONNEGATIVELENGTHMEASURE getLiningThickness() {
		return LiningThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getThresholdDepth() {
		return ThresholdDepth;
	}

	public IFCNONNEGATIVELENGTHMEASURE getThresholdThickness() {
		return ThresholdThickness;
	}

	public IFCNONNEGATIVELENGTHMEASURE getTransomThickness() {
		return TransomThickness;
	}

	public IFCLENGTHMEASURE getTransomOffset() {
		return TransomOffset;
	}

	public IFCLENGTHMEASURE getLiningOffset() {
		return LiningOffset;
	}

	public IFCLENGTHMEASURE getThresholdOffset() {
		return ThresholdOffset;
	}

	public IFCPOSITIVELENGTHMEASURE getCasingThickness() {
		return CasingThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getCasingDepth() {
		return CasingDepth;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// The index order must match the attribute list. Swapping two indices of the same measure
		// type, such as LiningDepth at 4 and ThresholdDepth at 6, would silently exchange their
		// values.
		LiningDepth = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		LiningThickness = at(a, 5, IFCNONNEGATIVELENGTHMEASURE.class);
		ThresholdDepth = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		ThresholdThickness = at(a, 7, IFCNONNEGATIVELENGTHMEASURE.class);
		TransomThickness = at(a, 8, IFCNONNEGATIVELENGTHMEASURE.class);
		TransomOffset = at(a, 9, IFCLENGTHMEASURE.class);
		LiningOffset = at(a, 10, IFCLENGTHMEASURE.class);
		ThresholdOffset = at(a, 11, IFCLENGTHMEASURE.class);
		CasingThickness = at(a, 12, IFCPOSITIVELENGTHMEASURE.class);
		CasingDepth = at(a, 13, IFCPOSITIVELENGTHMEASURE.class);
		ShapeAspectStyle = at(a, 14, IFCSHAPEASPECT.class);
		// The X and Y panel offsets are read but have no getters, so only this class, its
		// subclasses and its package can see them.
		LiningToPanelOffsetX = at(a, 15, IFCLENGTHMEASURE.class);
		LiningToPanelOffsetY = at(a, 16, IFCLENGTHMEASURE.class);
	}
}
