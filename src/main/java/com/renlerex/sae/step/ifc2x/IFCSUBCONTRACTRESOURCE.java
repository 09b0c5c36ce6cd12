/*
 * Construction resource naming the subcontracting actor and a job description text, taken from
 * positions 9 and 10 after the parent's attributes.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSUBCONTRACTRESOURCE extends IFCCONSTRUCTIONRESOURCE {
	protected IFCACTORSELECT SubContractor;
	protected IFCTEXT JobDescription;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SubContractor = at(a, 9, IFCACTORSELECT.class);
		JobDescription = at(a, 10, IFCTEXT.class);
	}
}
