/*
 * Holds a grid's U, V and W axis lists and its predefined type, read from positions 7 to 10 after
 * the parent's fields. getUAxes and getVAxes return the stored list even when it is null, while
 * getWAxes replaces null with an empty list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.Collections;
import java.util.List;

public class IFCGRID extends IFCPRODUCT {
	protected List<IFCGRIDAXIS> UAxes;
	protected List<IFCGRIDAXIS> VAxes;
	protected List<IFCGRIDAXIS> WAxes;
	protected IFCGRIDTYPEENUM PredefinedType;
	/**
	 * Transient and not set by setAllAttributes, so it stays null unless other code assigns it.
	 */
	protected transient List<IFCRELCONTAINEDINSPATIALSTRUCTURE> ContainedInStructure;

	public List<IFCGRIDAXIS> getUAxes() {
		return UAxes;
	}

	public List<IFCGRIDAXIS> getVAxes() {
		return VAxes;
	}

	public List<IFCGRIDAXIS> getWAxes() {
		// When position 9 yields null, callers get the immutable empty list from Collections and
		// can loop over W axes without a null check.
		return WAxes != null ? WAxes : Collections.<IFCGRIDAXIS>emptyList();
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		UAxes = at(a, 7, List.class);
		VAxes = at(a, 8, List.class);
		WAxes = at(a, 9, List.class);
		PredefinedType = at(a, 10, IFCGRIDTYPEENUM.class);
	}
}
