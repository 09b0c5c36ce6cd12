/*
 * Root entity holding a global id, owner history, name and description from indices 0 to 3, and
 * giving the id out both as an object and as a guid string. GlobalId is the only field here with a
 * setter, and getGuid reads through it.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCROOT extends SuperRoot {
	protected IFCGLOBALLYUNIQUEID GlobalId;
	protected IFCOWNERHISTORY OwnerHistory;
	protected IFCLABEL Name;
	protected IFCTEXT Description;

	public IFCGLOBALLYUNIQUEID getGlobalId() {
		return GlobalId;
	}

	/**
	 * Replacing the id here changes what getGuid returns, since getGuid reads this field on every
	 * call.
	 */
	public void setGlobalId(IFCGLOBALLYUNIQUEID value) {
		GlobalId = value;
	}

	public IFCOWNERHISTORY getOwnerHistory() {
		return OwnerHistory;
	}

	public IFCLABEL getName() {
		return Name;
	}

	public IFCTEXT getDescription() {
		return Description;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		GlobalId = at(a, 0, IFCGLOBALLYUNIQUEID.class);
		OwnerHistory = at(a, 1, IFCOWNERHISTORY.class);
		Name = at(a, 2, IFCLABEL.class);
		Description = at(a, 3, IFCTEXT.class);
	}

	@Override
	public String getGuid() {
		// Returns null when GlobalId is missing rather than throwing; otherwise it returns the
		// id's getValue result.
		return GlobalId == null ? null : GlobalId.getValue();
	}
}
