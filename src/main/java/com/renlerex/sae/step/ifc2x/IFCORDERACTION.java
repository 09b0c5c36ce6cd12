/*
 * Task subtype adding an action identifier, read from index 10 after the superclass pass.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCORDERACTION extends IFCTASK {
	protected IFCIDENTIFIER ActionID;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ActionID = at(a, 10, IFCIDENTIFIER.class);
	}
}
