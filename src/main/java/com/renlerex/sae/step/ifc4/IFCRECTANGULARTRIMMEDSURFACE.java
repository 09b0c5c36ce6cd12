/*
 * Bounded surface that holds a basis surface at index 0, the parameter values U1, V1, U2 and V2 at
 * indexes 1 to 4, and boolean sense flags at indexes 5 and 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCRECTANGULARTRIMMEDSURFACE extends IFCBOUNDEDSURFACE {
	protected IFCSURFACE BasisSurface;
	protected IFCPARAMETERVALUE U1;
	protected IFCPARAMETERVALUE V1;
	protected IFCPARAMETERVALUE U2;
	protected IFCPARAMETERVALUE V2;
	protected IFCBOOLEAN Usense;
	protected IFCBOOLEAN Vsense;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		BasisSurface = at(a, 0, IFCSURFACE.class);
		// The order alternates U and V rather than putting both U values first, so swapping
		// indexes here would mix up the U and V values.
		U1 = at(a, 1, IFCPARAMETERVALUE.class);
		V1 = at(a, 2, IFCPARAMETERVALUE.class);
		U2 = at(a, 3, IFCPARAMETERVALUE.class);
		V2 = at(a, 4, IFCPARAMETERVALUE.class);
		Usense = at(a, 5, IFCBOOLEAN.class);
		Vsense = at(a, 6, IFCBOOLEAN.class);
	}
}
