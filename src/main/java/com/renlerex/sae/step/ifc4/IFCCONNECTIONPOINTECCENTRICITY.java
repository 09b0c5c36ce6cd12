/*
 * Point connection extended with offsets along X, Y and Z. Their indexes 2, 3 and 4 follow the two
 * points that IFCCONNECTIONPOINTGEOMETRY sets from 0 and 1.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONNECTIONPOINTECCENTRICITY extends IFCCONNECTIONPOINTGEOMETRY {
	protected IFCLENGTHMEASURE EccentricityInX;
	protected IFCLENGTHMEASURE EccentricityInY;
	protected IFCLENGTHMEASURE EccentricityInZ;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		EccentricityInX = at(a, 2, IFCLENGTHMEASURE.class);
		EccentricityInY = at(a, 3, IFCLENGTHMEASURE.class);
		EccentricityInZ = at(a, 4, IFCLENGTHMEASURE.class);
	}
}
