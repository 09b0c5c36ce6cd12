/*
 * IFCCONTROL that adds RequestID, assigned with index 5 after super.setAllAttributes has run.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCACTIONREQUEST extends IFCCONTROL {
	protected IFCIDENTIFIER RequestID;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RequestID = at(a, 5, IFCIDENTIFIER.class);
	}
}
