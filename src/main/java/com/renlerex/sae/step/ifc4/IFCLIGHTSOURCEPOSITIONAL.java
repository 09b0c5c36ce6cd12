/*
 * Adds a position, a radius and three attenuation factors from positions 4 to 8;
 * IFCLIGHTSOURCESPOT builds on it and starts at 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCLIGHTSOURCEPOSITIONAL extends IFCLIGHTSOURCE {
	protected IFCCARTESIANPOINT Position;
	protected IFCPOSITIVELENGTHMEASURE Radius;
	protected IFCREAL ConstantAttenuation;
	protected IFCREAL DistanceAttenuation;
	protected IFCREAL QuadricAttenuation;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Position = at(a, 4, IFCCARTESIANPOINT.class);
		Radius = at(a, 5, IFCPOSITIVELENGTHMEASURE.class);
		// The three attenuation values are plain IFCREAL, while the radius uses the positive
		// length type.
		ConstantAttenuation = at(a, 6, IFCREAL.class);
		DistanceAttenuation = at(a, 7, IFCREAL.class);
		QuadricAttenuation = at(a, 8, IFCREAL.class);
	}
}
