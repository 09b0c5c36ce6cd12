/*
 * Volume quantity with its measured value at index 3 and a formula label at index 4. The getter
 * returns the volume, or null when unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCQUANTITYVOLUME extends IFCPHYSICALSIMPLEQUANTITY {
	protected IFCVOLUMEMEASURE VolumeValue;
	protected IFCLABEL Formula;

	public IFCVOLUMEMEASURE getVolumeValue() {
		return VolumeValue;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		VolumeValue = at(a, 3, IFCVOLUMEMEASURE.class);
		Formula = at(a, 4, IFCLABEL.class);
	}
}
