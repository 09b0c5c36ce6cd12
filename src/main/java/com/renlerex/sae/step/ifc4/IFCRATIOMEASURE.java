/*
 * Real-valued ratio measure usable as a measure, a size or a time-or-ratio select.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCRATIOMEASURE extends REAL implements IFCMEASUREVALUE, IFCSIZESELECT, IFCTIMEORRATIOSELECT {

	public IFCRATIOMEASURE(String token) {
		super(token);
	}
}
