/*
 * Links the objects at position 4 to one type object at 5. The getters return the list and the
 * type as stored, so changes to the returned list change this instance's list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELDEFINESBYTYPE extends IFCRELDEFINES {
	protected List<IFCOBJECT> RelatedObjects;
	protected IFCTYPEOBJECT RelatingType;

	public List<IFCOBJECT> getRelatedObjects() {
		return RelatedObjects;
	}

	public IFCTYPEOBJECT getRelatingType() {
		return RelatingType;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedObjects = at(a, 4, List.class);
		RelatingType = at(a, 5, IFCTYPEOBJECT.class);
	}
}
