/*
 * Surface reaction record whose single own value, the surface activity type, comes from position
 * 9.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCSTRUCTURALSURFACEREACTION extends IFCSTRUCTURALREACTION {
	protected IFCSTRUCTURALSURFACEACTIVITYTYPEENUM PredefinedType;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		PredefinedType = at(a, 9, IFCSTRUCTURALSURFACEACTIVITYTYPEENUM.class);
	}
}
