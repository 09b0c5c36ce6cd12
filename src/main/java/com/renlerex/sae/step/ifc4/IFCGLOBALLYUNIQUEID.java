/*
 * Wraps an identifier token as a STRING, passing the text to STRING unchanged.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.STRING;

public class IFCGLOBALLYUNIQUEID extends STRING {

	public IFCGLOBALLYUNIQUEID(String token) {
		super(token);
	}
}
