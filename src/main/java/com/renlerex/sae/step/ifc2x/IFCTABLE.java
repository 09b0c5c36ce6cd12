/*
 * Named table whose name and rows are read from positions 0 and 1 of the attribute list; only the
 * name has a setter, so rows change only through setAllAttributes.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.STRING;
import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCTABLE extends SuperRoot implements IFCMETRICVALUESELECT {
	protected STRING Name;
	protected IFCTABLEROW_VECTOR Rows;

	public STRING getName() {
		return Name;
	}

	public void setName(STRING value) {
		Name = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, STRING.class);
		Rows = at(a, 1, IFCTABLEROW_VECTOR.class);
	}
}
