/*
 * String-valued type that can fill both measure-value and size-select slots.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCDESCRIPTIVEMEASURE extends STRING implements IFCMEASUREVALUE, IFCSIZESELECT {

	public IFCDESCRIPTIVEMEASURE(String token) {
		super(token);
	}
}
