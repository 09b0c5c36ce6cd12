/*
 * Styled item linking a representation item at position 0 to a style list at position 1 and a name
 * at position 2.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTYLEDITEM extends IFCREPRESENTATIONITEM {
	protected IFCREPRESENTATIONITEM Item;
	protected List<IFCSTYLEASSIGNMENTSELECT> Styles;
	protected IFCLABEL Name;

	/**
	 * Returns the stored list itself, which may be null; unlike the telecom address getters there
	 * is no empty fallback.
	 */
	public List<IFCSTYLEASSIGNMENTSELECT> getStyles() {
		return Styles;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Item = at(a, 0, IFCREPRESENTATIONITEM.class);
		Styles = at(a, 1, List.class);
		Name = at(a, 2, IFCLABEL.class);
	}
}
