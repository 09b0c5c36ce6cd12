/*
 * Flow moving device for compressors, with PredefinedType set via at with index 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOMPRESSOR extends IFCFLOWMOVINGDEVICE {
	protected IFCCOMPRESSORTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 8, IFCCOMPRESSORTYPEENUM.class);
	}
}
