/*
 * Length measure subtype whose constructor passes its token unchanged to the IFCLENGTHMEASURE
 * constructor.
 */
package com.renlerex.sae.step.ifc4;

public class IFCNONNEGATIVELENGTHMEASURE extends IFCLENGTHMEASURE implements IFCMEASUREVALUE {

	public IFCNONNEGATIVELENGTHMEASURE(String token) {
		super(token);
	}
}
