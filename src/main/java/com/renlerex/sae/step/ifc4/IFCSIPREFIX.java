/*
 * Fixed set of sixteen SI prefix values, ordered from EXA down to ATTO, which IFCSIUNIT uses as
 * its Prefix. The private constructor means no code outside this class can build more, so these
 * constants are the only instances.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCSIPREFIX extends ENUMERATION {

	public static final IFCSIPREFIX EXA = new IFCSIPREFIX("EXA"),
		PETA = new IFCSIPREFIX("PETA"),
		TERA = new IFCSIPREFIX("TERA"),
		GIGA = new IFCSIPREFIX("GIGA"),
		MEGA = new IFCSIPREFIX("MEGA"),
		KILO = new IFCSIPREFIX("KILO"),
		HECTO = new IFCSIPREFIX("HECTO"),
		DECA = new IFCSIPREFIX("DECA"),
		DECI = new IFCSIPREFIX("DECI"),
		CENTI = new IFCSIPREFIX("CENTI"),
		MILLI = new IFCSIPREFIX("MILLI"),
		MICRO = new IFCSIPREFIX("MICRO"),
		NANO = new IFCSIPREFIX("NANO"),
		PICO = new IFCSIPREFIX("PICO"),
		FEMTO = new IFCSIPREFIX("FEMTO"),
		ATTO = new IFCSIPREFIX("ATTO");

	private IFCSIPREFIX(String key) {
		super(key);
	}
}
