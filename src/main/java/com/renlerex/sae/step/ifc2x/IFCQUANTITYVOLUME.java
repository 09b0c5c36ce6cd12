/*
 * Simple quantity holding a volume measure, read from position 3 after the superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCQUANTITYVOLUME extends IFCPHYSICALSIMPLEQUANTITY {
	protected IFCVOLUMEMEASURE VolumeValue;

	public IFCVOLUMEMEASURE getVolumeValue() {
		return VolumeValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		VolumeValue = at(a, 3, IFCVOLUMEMEASURE.class);
	}
}
