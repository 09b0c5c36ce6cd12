/*
 * Trapezium profile whose bottom width, top width, depth and top offset are read from positions 3
 * to 6 and exposed through getters that return null before setAllAttributes runs.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTRAPEZIUMPROFILEDEF extends IFCPARAMETERIZEDPROFILEDEF {
	protected IFCPOSITIVELENGTHMEASURE BottomXDim;
	protected IFCPOSITIVELENGTHMEASURE TopXDim;
	protected IFCPOSITIVELENGTHMEASURE YDim;
	/**
	 * Unlike the three dimensions above, the offset is a plain length measure and not a positive
	 * one.
	 */
	protected IFCLENGTHMEASURE TopXOffset;

	public IFCPOSITIVELENGTHMEASURE getBottomXDim() {
		return BottomXDim;
	}

	public IFCPOSITIVELENGTHMEASURE getTopXDim() {
		return TopXDim;
	}

	public IFCPOSITIVELENGTHMEASURE getYDim() {
		return YDim;
	}

	public IFCLENGTHMEASURE getTopXOffset() {
		return TopXOffset;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// This class does not read positions 0 to 2; its own attributes start at 3, after the
		// superclass has read the same list.
		BottomXDim = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
		TopXDim = at(a, 4, IFCPOSITIVELENGTHMEASURE.class);
		YDim = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		TopXOffset = at(a, 6, IFCLENGTHMEASURE.class);
	}
}
