/*
 * Task type record that reads the task type from position 9 and the work method label from
 * position 10.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCTASKTYPE extends IFCTYPEPROCESS {
	protected IFCTASKTYPEENUM PredefinedType;
	protected IFCLABEL WorkMethod;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCTASKTYPEENUM.class);
		WorkMethod = at(a, 10, IFCLABEL.class);
	}
}
