/*
 * Enumeration with a single NULL constant; the private constructor stops other classes from
 * creating more instances.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCNULLSTYLE extends ENUMERATION implements IFCPRESENTATIONSTYLESELECT {

	public static final IFCNULLSTYLE NULL = new IFCNULLSTYLE("NULL");

	private IFCNULLSTYLE(String key) {
		super(key);
	}
}
