/*
 * Fixed set of Boolean operators (union, intersection and difference); the private constructor
 * keeps these three constants as the only instances.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCBOOLEANOPERATOR extends ENUMERATION {

	public static final IFCBOOLEANOPERATOR UNION = new IFCBOOLEANOPERATOR("UNION"),
		INTERSECTION = new IFCBOOLEANOPERATOR("INTERSECTION"),
		DIFFERENCE = new IFCBOOLEANOPERATOR("DIFFERENCE");

	private IFCBOOLEANOPERATOR(String key) {
		super(key);
	}
}
