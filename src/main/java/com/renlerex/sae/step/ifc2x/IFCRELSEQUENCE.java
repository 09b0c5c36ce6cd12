/*
 * Sequence relationship between a relating process at position 4 and a related process at 5, with
 * a time lag at 6 and a sequence type enum at 7.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELSEQUENCE extends IFCRELCONNECTS {
	protected IFCPROCESS RelatingProcess;
	protected IFCPROCESS RelatedProcess;
	protected IFCTIMEMEASURE TimeLag;
	protected IFCSEQUENCEENUM SequenceType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingProcess = at(a, 4, IFCPROCESS.class);
		RelatedProcess = at(a, 5, IFCPROCESS.class);
		TimeLag = at(a, 6, IFCTIMEMEASURE.class);
		SequenceType = at(a, 7, IFCSEQUENCEENUM.class);
	}
}
