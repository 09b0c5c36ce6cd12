/*
 * Linear action whose load varies. The shape aspect giving the load locations comes from position
 * 12 and the further loads from position 13, following the parent's value at 11.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTRUCTURALLINEARACTIONVARYING extends IFCSTRUCTURALLINEARACTION {
	protected IFCSHAPEASPECT VaryingAppliedLoadLocation;
	protected IFCSTRUCTURALLOAD_VECTOR SubsequentAppliedLoads;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		VaryingAppliedLoadLocation = at(a, 12, IFCSHAPEASPECT.class);
		SubsequentAppliedLoads = at(a, 13, IFCSTRUCTURALLOAD_VECTOR.class);
	}
}
