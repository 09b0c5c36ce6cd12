/*
 * Control that reads a permit predefined type, a status label and a long description from indices
 * 6, 7 and 8.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPERMIT extends IFCCONTROL {
	protected IFCPERMITTYPEENUM PredefinedType;
	protected IFCLABEL Status;
	protected IFCTEXT LongDescription;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 6, IFCPERMITTYPEENUM.class);
		Status = at(a, 7, IFCLABEL.class);
		LongDescription = at(a, 8, IFCTEXT.class);
	}
}
