/*
 * Real-valued derived measure constructed directly from its token text.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCDYNAMICVISCOSITYMEASURE extends REAL implements IFCDERIVEDMEASUREVALUE {

	public IFCDYNAMICVISCOSITYMEASURE(String token) {
		super(token);
	}
}
