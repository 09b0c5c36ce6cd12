/*
 * Fixed set of knot-type constants; because the constructor is private, the four instances
 * declared here are the only ones this class creates.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCKNOTTYPE extends ENUMERATION {

	public static final IFCKNOTTYPE UNIFORM_KNOTS = new IFCKNOTTYPE("UNIFORM_KNOTS"),
		QUASI_UNIFORM_KNOTS = new IFCKNOTTYPE("QUASI_UNIFORM_KNOTS"),
		PIECEWISE_BEZIER_KNOTS = new IFCKNOTTYPE("PIECEWISE_BEZIER_KNOTS"),
		UNSPECIFIED = new IFCKNOTTYPE("UNSPECIFIED");

	private IFCKNOTTYPE(String key) {
		super(key);
	}
}
