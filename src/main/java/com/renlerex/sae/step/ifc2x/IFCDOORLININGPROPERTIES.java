package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCDOORLININGPROPERTIES extends IFCPROPERTYSETDEFINITION {
	/**
	 * Fields typed IFCPOSITIVELENGTHMEASURE hold thickness or depth sizes; the three offsets below
	 * use IFCLENGTHMEASURE instead.
	 */
	protected IFCPOSITIVELENGTHMEASURE LiningDepth;
	protected IFCPOSITIVELENGTHMEASURE LiningThickness;
	protected IFCPOSITIVELENGTHMEASURE ThresholdDepth;
	protected IFCPOSITIVELENGTHMEASURE ThresholdThickness;
	protected IFCPOSITIVELENGTHMEASURE TransomThickness;
	protected IFCLENGTHMEASURE TransomOffset;
	protected IFCLENGTHMEASURE LiningOffset;
	protected IFCLENGTHMEASURE ThresholdOffset;
	protected IFCPOSITIVELENGTHMEASURE CasingThickness;
	protected IFCPOSITIVELENGTHMEASURE CasingDepth;
	protected IFCSHAPEASPECT ShapeAspectStyle;

	public IFCPOSITIVELENGTHMEASURE getLiningDepth() {
		return LiningDepth;
	}

	public IFCPOSITIVELENGTHMEASURE getLiningThickness() {
		return LiningThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getThresholdDepth() {
		return ThresholdDepth;
	}

	public IFCPOSITIVELENGTHMEASURE getThresholdThickness() {
		return ThresholdThickness;
	}

	public IFCPOSITIVELENGTHMEASURE getTransomThickness() {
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
		LiningDepth = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		LiningThickness = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		ThresholdDepth = at(a, 6, IFCPOSITIVELENGTHMEASURE.class);
		ThresholdThickness = at(a, 7, IFCPOSITIVELENGTHMEASURE.class);
		TransomThickness = at(a, 8, IFCPOSITIVELENGTHMEASURE.class);
		// Positions 9 to 11 carry the three offsets, typed IFCLENGTHMEASURE rather than the
		// positive measure used for sizes.
		TransomOffset = at(a, 9, IFCLENGTHMEASURE.class);
		LiningOffset = at(a, 10, IFCLENGTHMEASURE.class);
		ThresholdOffset = at(a, 11, IFCLENGTHMEASURE.class);
		CasingThickness = at(a, 12, IFCPOSITIVELENGTHMEASURE.class);
		CasingDepth = at(a, 13, IFCPOSITIVELENGTHMEASURE.class);
		// The last position, 14, holds the shape aspect style, which has no getter.
		ShapeAspectStyle = at(a, 14, IFCSHAPEASPECT.class);
	}
}
