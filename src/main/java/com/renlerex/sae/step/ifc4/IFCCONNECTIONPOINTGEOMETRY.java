/*
 * Connection geometry given by one point on each of the two elements, set from indexes 0 and 1;
 * IFCCONNECTIONPOINTECCENTRICITY continues the numbering at 2.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONNECTIONPOINTGEOMETRY extends IFCCONNECTIONGEOMETRY {
	protected IFCPOINTORVERTEXPOINT PointOnRelatingElement;
	protected IFCPOINTORVERTEXPOINT PointOnRelatedElement;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PointOnRelatingElement = at(a, 0, IFCPOINTORVERTEXPOINT.class);
		PointOnRelatedElement = at(a, 1, IFCPOINTORVERTEXPOINT.class);
	}
}
