/*
 * Table row reading a list of cell values from position 0 and a heading flag from position 1.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCTABLEROW extends SuperRoot {
	protected List<IFCVALUE> RowCells;
	protected IFCBOOLEAN IsHeading;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RowCells = at(a, 0, List.class);
		IsHeading = at(a, 1, IFCBOOLEAN.class);
	}
}
