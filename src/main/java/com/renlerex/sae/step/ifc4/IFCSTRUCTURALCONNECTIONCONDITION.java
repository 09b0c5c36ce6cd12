/*
 * Named connection condition; after the SuperRoot step it reads its label from position 0 of the
 * incoming list.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCSTRUCTURALCONNECTIONCONDITION extends SuperRoot {
	protected IFCLABEL Name;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
	}
}
