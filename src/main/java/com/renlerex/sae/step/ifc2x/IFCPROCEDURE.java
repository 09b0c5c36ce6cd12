/*
 * A process subtype that reads an identifier, a type enum and a user-defined type label from
 * positions 5 to 7, after the inherited parsing has run.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPROCEDURE extends IFCPROCESS {
	protected IFCIDENTIFIER ProcedureID;
	protected IFCPROCEDURETYPEENUM ProcedureType;
	protected IFCLABEL UserDefinedProcedureType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ProcedureID = at(a, 5, IFCIDENTIFIER.class);
		ProcedureType = at(a, 6, IFCPROCEDURETYPEENUM.class);
		UserDefinedProcedureType = at(a, 7, IFCLABEL.class);
	}
}
