/*
 * Ratio measure that passes its token text to its superclass and serves as a size select.
 */
package com.renlerex.sae.step.ifc4;

public class IFCPOSITIVERATIOMEASURE extends IFCRATIOMEASURE implements IFCMEASUREVALUE, IFCSIZESELECT {

	public IFCPOSITIVERATIOMEASURE(String token) {
		super(token);
	}
}
