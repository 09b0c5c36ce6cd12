/*
 * Enumeration with the shared constants AHEAD and BEHIND; the private constructor blocks any other
 * instances outside this class.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCAHEADORBEHIND extends ENUMERATION {

	public static final IFCAHEADORBEHIND AHEAD = new IFCAHEADORBEHIND("AHEAD"),
		BEHIND = new IFCAHEADORBEHIND("BEHIND");

	private IFCAHEADORBEHIND(String key) {
		super(key);
	}
}
