/*
 * Ratio measure subtype that also fits colour-or-factor, measure-value and size select fields.
 */
package com.renlerex.sae.step.ifc4;

public class IFCNORMALISEDRATIOMEASURE extends IFCRATIOMEASURE implements IFCCOLOURORFACTOR, IFCMEASUREVALUE, IFCSIZESELECT {

	public IFCNORMALISEDRATIOMEASURE(String token) {
		super(token);
	}
}
