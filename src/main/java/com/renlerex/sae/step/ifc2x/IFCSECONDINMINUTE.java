/*
 * Plain real value with no measure interface; the token goes straight to REAL.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.REAL;

public class IFCSECONDINMINUTE extends REAL {

	public IFCSECONDINMINUTE(String token) {
		super(token);
	}
}
