/*
 * Compressor type definition whose PredefinedType comes from index 9, one above the occurrence
 * class.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOMPRESSORTYPE extends IFCFLOWMOVINGDEVICETYPE {
	protected IFCCOMPRESSORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCCOMPRESSORTYPEENUM.class);
	}
}
