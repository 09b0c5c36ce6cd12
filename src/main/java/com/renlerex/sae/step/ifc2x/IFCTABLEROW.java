/*
 * Table row holding cell values at position 0 and a heading flag at position 1; the transient
 * owning-table link is never set in this class.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.BOOLEAN;
import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCTABLEROW extends SuperRoot {
	protected IFCVALUE_VECTOR RowCells;
	protected BOOLEAN IsHeading;
	protected transient IFCTABLE OfTable;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RowCells = at(a, 0, IFCVALUE_VECTOR.class);
		IsHeading = at(a, 1, BOOLEAN.class);
	}
}
