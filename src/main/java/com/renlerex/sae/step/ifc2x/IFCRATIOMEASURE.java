/*
 * Real-valued ratio whose token is passed to REAL. It is tagged with three interfaces so one value
 * type can fill each of those roles.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;

public class IFCRATIOMEASURE extends REAL implements IFCAPPLIEDVALUESELECT, IFCMEASUREVALUE, IFCSIZESELECT {

	public IFCRATIOMEASURE(String token) {
		super(token);
	}
}
