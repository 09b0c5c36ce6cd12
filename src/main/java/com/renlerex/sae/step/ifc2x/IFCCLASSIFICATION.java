/*
 * Classification record with a source, edition, edition date and name, read from indices 0 to 3.
 * The three labels also have setters, whose values a later setAllAttributes call overwrites.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCLASSIFICATION extends SuperRoot {
	protected IFCLABEL Source;
	protected IFCLABEL Edition;
	protected IFCCALENDARDATE EditionDate;
	protected IFCLABEL Name;
	/**
	 * Transient, so Java serialization skips it. It has no position in the attribute list, and
	 * setAllAttributes leaves it untouched.
	 */
	protected transient IFCCLASSIFICATIONITEM_VECTOR Contains;

	public IFCLABEL getSource() {
		return Source;
	}

	public void setSource(IFCLABEL value) {
		Source = value;
	}

	public IFCLABEL getEdition() {
		return Edition;
	}

	public void setEdition(IFCLABEL value) {
		Edition = value;
	}

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	public IFCCLASSIFICATIONITEM_VECTOR getContains() {
		return Contains;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Source = at(a, 0, IFCLABEL.class);
		Edition = at(a, 1, IFCLABEL.class);
		EditionDate = at(a, 2, IFCCALENDARDATE.class);
		Name = at(a, 3, IFCLABEL.class);
	}
}
