/*
 * Box described by a corner point and three positive extents along X, Y and Z. They are read from
 * attribute positions 0 to 3 after the super call, and each getter returns its field as stored.
 * IFCBOXEDHALFSPACE holds one as its enclosure.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBOUNDINGBOX extends IFCGEOMETRICREPRESENTATIONITEM {
	protected IFCCARTESIANPOINT Corner;
	protected IFCPOSITIVELENGTHMEASURE XDim;
	protected IFCPOSITIVELENGTHMEASURE YDim;
	protected IFCPOSITIVELENGTHMEASURE ZDim;

	public IFCCARTESIANPOINT getCorner() {
		return Corner;
	}

	public IFCPOSITIVELENGTHMEASURE getXDim() {
		return XDim;
	}

	public IFCPOSITIVELENGTHMEASURE getYDim() {
		return YDim;
	}

	public IFCPOSITIVELENGTHMEASURE getZDim() {
		return ZDim;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Corner = at(a, 0, IFCCARTESIANPOINT.class);
		XDim = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
		YDim = at(a, 2, IFCPOSITIVELENGTHMEASURE.class);
		ZDim = at(a, 3, IFCPOSITIVELENGTHMEASURE.class);
	}
}
