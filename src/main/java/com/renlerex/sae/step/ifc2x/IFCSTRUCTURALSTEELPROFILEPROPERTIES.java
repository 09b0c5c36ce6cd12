/*
 * Steel profile properties that add shear areas and plastic shape factors, read from positions 23
 * to 26, directly after the parent's last value at 22.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTRUCTURALSTEELPROFILEPROPERTIES extends IFCSTRUCTURALPROFILEPROPERTIES {
	protected IFCAREAMEASURE ShearAreaZ;
	protected IFCAREAMEASURE ShearAreaY;
	protected IFCPOSITIVERATIOMEASURE PlasticShapeFactorY;
	protected IFCPOSITIVERATIOMEASURE PlasticShapeFactorZ;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Z is read before Y here, as in the parent's shear fields.
		ShearAreaZ = at(a, 23, IFCAREAMEASURE.class);
		ShearAreaY = at(a, 24, IFCAREAMEASURE.class);
		PlasticShapeFactorY = at(a, 25, IFCPOSITIVERATIOMEASURE.class);
		PlasticShapeFactorZ = at(a, 26, IFCPOSITIVERATIOMEASURE.class);
	}
}
