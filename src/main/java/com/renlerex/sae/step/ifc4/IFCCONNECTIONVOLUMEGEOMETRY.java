/*
 * Connection geometry given by a solid or shell on each of the two elements, set from indexes 0
 * and 1.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCONNECTIONVOLUMEGEOMETRY extends IFCCONNECTIONGEOMETRY {
	protected IFCSOLIDORSHELL VolumeOnRelatingElement;
	protected IFCSOLIDORSHELL VolumeOnRelatedElement;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		VolumeOnRelatingElement = at(a, 0, IFCSOLIDORSHELL.class);
		VolumeOnRelatedElement = at(a, 1, IFCSOLIDORSHELL.class);
	}
}
