/*
 * Solid made by sweeping a disk along a directrix curve: positions 0 to 4 give the curve, outer
 * and inner radii and start and end parameters, and the polygonal subtype continues at position 5.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSWEPTDISKSOLID extends IFCSOLIDMODEL {
	protected IFCCURVE Directrix;
	protected IFCPOSITIVELENGTHMEASURE Radius;
	protected IFCPOSITIVELENGTHMEASURE InnerRadius;
	protected IFCPARAMETERVALUE StartParam;
	protected IFCPARAMETERVALUE EndParam;

	public IFCCURVE getDirectrix() {
		return Directrix;
	}

	public IFCPOSITIVELENGTHMEASURE getRadius() {
		return Radius;
	}

	/**
	 * No fallback here, so a null field comes back as null.
	 */
	public IFCPOSITIVELENGTHMEASURE getInnerRadius() {
		return InnerRadius;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Directrix = at(a, 0, IFCCURVE.class);
		Radius = at(a, 1, IFCPOSITIVELENGTHMEASURE.class);
		InnerRadius = at(a, 2, IFCPOSITIVELENGTHMEASURE.class);
		StartParam = at(a, 3, IFCPARAMETERVALUE.class);
		EndParam = at(a, 4, IFCPARAMETERVALUE.class);
	}
}
