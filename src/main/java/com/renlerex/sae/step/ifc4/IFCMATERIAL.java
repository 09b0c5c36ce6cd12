/*
 * A named material with a description and category from positions 0 to 2, plus three transient
 * inverse lists that setAllAttributes never assigns.
 */
package com.renlerex.sae.step.ifc4;

import java.util.Collections;
import java.util.List;

public class IFCMATERIAL extends IFCMATERIALDEFINITION {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCLABEL Category;
	protected transient List<IFCMATERIALDEFINITIONREPRESENTATION> HasRepresentation;
	protected transient List<IFCMATERIALRELATIONSHIP> IsRelatedWith;
	protected transient List<IFCMATERIALRELATIONSHIP> RelatesTo;

	public IFCLABEL getName() {
		return Name;
	}

	/**
	 * Never returns null: an unset list yields an immutable empty list, so a material with no
	 * representations gives a size of 0 and callers can loop without a null check.
	 */
	public List<IFCMATERIALDEFINITIONREPRESENTATION> getHasRepresentation() {
		return HasRepresentation != null ? HasRepresentation : Collections.<IFCMATERIALDEFINITIONREPRESENTATION>emptyList();
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		Category = at(a, 2, IFCLABEL.class);
	}
}
