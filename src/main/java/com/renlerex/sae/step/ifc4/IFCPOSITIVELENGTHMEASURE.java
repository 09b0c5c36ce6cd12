/*
 * Length measure that passes its token text to its superclass and serves as three select types.
 */
package com.renlerex.sae.step.ifc4;

public class IFCPOSITIVELENGTHMEASURE extends IFCLENGTHMEASURE implements IFCHATCHLINEDISTANCESELECT, IFCMEASUREVALUE, IFCSIZESELECT {

	public IFCPOSITIVELENGTHMEASURE(String token) {
		super(token);
	}
}
