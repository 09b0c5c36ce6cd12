/*
 * Process object that adds an identification and a long description at indexes 5 and 6, read after
 * the object attributes. Its three transient relation lists are not set by this parsing and have
 * no getters.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROCESS extends IFCOBJECT implements IFCPROCESSSELECT {
	protected IFCIDENTIFIER Identification;
	protected IFCTEXT LongDescription;
	protected transient List<IFCRELSEQUENCE> IsPredecessorTo;
	protected transient List<IFCRELSEQUENCE> IsSuccessorFrom;
	protected transient List<IFCRELASSIGNSTOPROCESS> OperatesOn;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Identification = at(a, 5, IFCIDENTIFIER.class);
		LongDescription = at(a, 6, IFCTEXT.class);
	}
}
