/*
 * Base scheduling record with a name, a data origin and a label for user-defined origins, using
 * indices 0 to 2; IFCRESOURCETIME goes on from 3.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCSCHEDULINGTIME extends SuperRoot {
	protected IFCLABEL Name;
	protected IFCDATAORIGINENUM DataOrigin;
	protected IFCLABEL UserDefinedDataOrigin;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		DataOrigin = at(a, 1, IFCDATAORIGINENUM.class);
		UserDefinedDataOrigin = at(a, 2, IFCLABEL.class);
	}
}
