/*
 * Holds six force limits for a structural connection, read after the parent's fields. Positions 1
 * to 3 give tension for X, Y and Z, and positions 4 to 6 give compression in the same axis order.
 * There are no getters, so the fields are reachable only from this class, its subclasses or the
 * package.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCFAILURECONNECTIONCONDITION extends IFCSTRUCTURALCONNECTIONCONDITION {
	protected IFCFORCEMEASURE TensionFailureX;
	protected IFCFORCEMEASURE TensionFailureY;
	protected IFCFORCEMEASURE TensionFailureZ;
	protected IFCFORCEMEASURE CompressionFailureX;
	protected IFCFORCEMEASURE CompressionFailureY;
	protected IFCFORCEMEASURE CompressionFailureZ;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TensionFailureX = at(a, 1, IFCFORCEMEASURE.class);
		TensionFailureY = at(a, 2, IFCFORCEMEASURE.class);
		TensionFailureZ = at(a, 3, IFCFORCEMEASURE.class);
		CompressionFailureX = at(a, 4, IFCFORCEMEASURE.class);
		CompressionFailureY = at(a, 5, IFCFORCEMEASURE.class);
		CompressionFailureZ = at(a, 6, IFCFORCEMEASURE.class);
	}
}
