/*
 * Named table that can serve as a metric value or object reference select; it reads its name, row
 * list and column list from positions 0 to 2.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCTABLE extends SuperRoot implements IFCMETRICVALUESELECT, IFCOBJECTREFERENCESELECT {
	protected IFCLABEL Name;
	protected List<IFCTABLEROW> Rows;
	protected List<IFCTABLECOLUMN> Columns;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Rows = at(a, 1, List.class);
		Columns = at(a, 2, List.class);
	}
}
