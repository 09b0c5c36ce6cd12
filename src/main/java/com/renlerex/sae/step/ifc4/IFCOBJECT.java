/*
 * Object that reads an object-type label from index 4 after the inherited attributes. It also
 * keeps four transient relation lists, which setAllAttributes does not fill.
 */
package com.renlerex.sae.step.ifc4;

import java.util.Collections;
import java.util.List;

public class IFCOBJECT extends IFCOBJECTDEFINITION {
	protected IFCLABEL ObjectType;
	/**
	 * Transient fields are skipped by Java serialization and are not set by setAllAttributes in
	 * this class.
	 */
	protected transient List<IFCRELDEFINESBYOBJECT> IsDeclaredBy;
	protected transient List<IFCRELDEFINESBYOBJECT> Declares;
	protected transient List<IFCRELDEFINESBYTYPE> IsTypedBy;
	protected transient List<IFCRELDEFINESBYPROPERTIES> IsDefinedBy;

	public IFCLABEL getObjectType() {
		return ObjectType;
	}

	/**
	 * Returns an immutable empty list when no typing relation has been attached, so callers can
	 * iterate without a null check. Otherwise it returns the field itself, not a copy.
	 */
	public List<IFCRELDEFINESBYTYPE> getIsTypedBy() {
		return IsTypedBy != null ? IsTypedBy : Collections.<IFCRELDEFINESBYTYPE>emptyList();
	}

	public List<IFCRELDEFINESBYPROPERTIES> getIsDefinedBy() {
		return IsDefinedBy != null ? IsDefinedBy : Collections.<IFCRELDEFINESBYPROPERTIES>emptyList();
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ObjectType = at(a, 4, IFCLABEL.class);
	}
}
