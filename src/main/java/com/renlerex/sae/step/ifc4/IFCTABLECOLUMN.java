/*
 * Table column description reading five values in declaration order from positions 0 to 4:
 * identifier, name, description text, unit and a reference path, after the SuperRoot step.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCTABLECOLUMN extends SuperRoot {
	protected IFCIDENTIFIER Identifier;
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCUNIT Unit;
	protected IFCREFERENCE ReferencePath;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Identifier = at(a, 0, IFCIDENTIFIER.class);
		Name = at(a, 1, IFCLABEL.class);
		Description = at(a, 2, IFCTEXT.class);
		Unit = at(a, 3, IFCUNIT.class);
		ReferencePath = at(a, 4, IFCREFERENCE.class);
	}
}
