/*
 * Operation between coordinate systems, holding a source from index 0 and a target from index 1.
 * The source may be any IFCCOORDINATEREFERENCESYSTEMSELECT, but the target must be an
 * IFCCOORDINATEREFERENCESYSTEM.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCOORDINATEOPERATION extends SuperRoot {
	protected IFCCOORDINATEREFERENCESYSTEMSELECT SourceCRS;
	protected IFCCOORDINATEREFERENCESYSTEM TargetCRS;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SourceCRS = at(a, 0, IFCCOORDINATEREFERENCESYSTEMSELECT.class);
		TargetCRS = at(a, 1, IFCCOORDINATEREFERENCESYSTEM.class);
	}
}
