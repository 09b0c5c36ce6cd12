package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

/**
 * Pair of normalised ratio measures, a relaxation value and an initial stress, read from positions
 * 0 and 1 after the parent's attribute handling.
 */
public class IFCRELAXATION extends SuperRoot {
	protected IFCNORMALISEDRATIOMEASURE RelaxationValue;
	protected IFCNORMALISEDRATIOMEASURE InitialStress;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelaxationValue = at(a, 0, IFCNORMALISEDRATIOMEASURE.class);
		InitialStress = at(a, 1, IFCNORMALISEDRATIOMEASURE.class);
	}
}
