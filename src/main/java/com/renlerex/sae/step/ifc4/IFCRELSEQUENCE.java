/*
 * Links two processes: the relating and related process at positions 4 and 5, a lag time at 6, a
 * sequence kind enum at 7 and a user label for the sequence type at 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELSEQUENCE extends IFCRELCONNECTS {
	protected IFCPROCESS RelatingProcess;
	protected IFCPROCESS RelatedProcess;
	protected IFCLAGTIME TimeLag;
	protected IFCSEQUENCEENUM SequenceType;
	protected IFCLABEL UserDefinedSequenceType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingProcess = at(a, 4, IFCPROCESS.class);
		RelatedProcess = at(a, 5, IFCPROCESS.class);
		TimeLag = at(a, 6, IFCLAGTIME.class);
		SequenceType = at(a, 7, IFCSEQUENCEENUM.class);
		UserDefinedSequenceType = at(a, 8, IFCLABEL.class);
	}
}
