/*
 * Space type adding a PredefinedType and a LongName at indices 9 and 10, after the inherited
 * ElementType at 8 from IFCSPATIALELEMENTTYPE.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSPACETYPE extends IFCSPATIALSTRUCTUREELEMENTTYPE {
	protected IFCSPACETYPEENUM PredefinedType;
	protected IFCLABEL LongName;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSPACETYPEENUM.class);
		LongName = at(a, 10, IFCLABEL.class);
	}
}
