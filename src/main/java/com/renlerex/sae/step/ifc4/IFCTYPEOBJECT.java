/*
 * Base for type definitions that holds an applicable-occurrence identifier and property sets, read
 * from positions 4 and 5; all three subclasses continue at position 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.Collections;
import java.util.List;

public class IFCTYPEOBJECT extends IFCOBJECTDEFINITION {
	protected IFCIDENTIFIER ApplicableOccurrence;
	protected List<IFCPROPERTYSETDEFINITION> HasPropertySets;
	protected transient List<IFCRELDEFINESBYTYPE> Types;

	public List<IFCPROPERTYSETDEFINITION> getHasPropertySets() {
		// When the field is null, this falls back to Collections.emptyList(), which is immutable,
		// so callers can iterate without a null check but cannot add to the result.
		return HasPropertySets != null ? HasPropertySets : Collections.<IFCPROPERTYSETDEFINITION>emptyList();
	}

	public List<IFCRELDEFINESBYTYPE> getTypes() {
		// Uses the same null fallback for the transient Types list.
		return Types != null ? Types : Collections.<IFCRELDEFINESBYTYPE>emptyList();
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ApplicableOccurrence = at(a, 4, IFCIDENTIFIER.class);
		HasPropertySets = at(a, 5, List.class);
	}
}
