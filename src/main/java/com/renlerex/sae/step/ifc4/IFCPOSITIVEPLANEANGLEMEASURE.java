/*
 * Plane angle measure that passes its token text to its superclass unchanged.
 */
package com.renlerex.sae.step.ifc4;

public class IFCPOSITIVEPLANEANGLEMEASURE extends IFCPLANEANGLEMEASURE implements IFCMEASUREVALUE {

	public IFCPOSITIVEPLANEANGLEMEASURE(String token) {
		super(token);
	}
}
