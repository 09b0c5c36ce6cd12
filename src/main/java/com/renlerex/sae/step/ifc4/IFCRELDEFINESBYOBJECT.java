/*
 * Links the related objects at position 4 to one relating object at 5; here the list comes before
 * the single reference.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRELDEFINESBYOBJECT extends IFCRELDEFINES {
	protected List<IFCOBJECT> RelatedObjects;
	protected IFCOBJECT RelatingObject;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatedObjects = at(a, 4, List.class);
		RelatingObject = at(a, 5, IFCOBJECT.class);
	}
}
