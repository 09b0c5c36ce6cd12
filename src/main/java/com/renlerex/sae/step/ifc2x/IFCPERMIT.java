/*
 * Control subtype adding a permit identifier, read from index 5 after the superclass pass.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCPERMIT extends IFCCONTROL {
	protected IFCIDENTIFIER PermitID;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PermitID = at(a, 5, IFCIDENTIFIER.class);
	}
}
