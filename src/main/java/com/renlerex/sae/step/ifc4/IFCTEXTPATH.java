/*
 * Closed set of four text directions, each held as a shared constant.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.ENUMERATION;

public class IFCTEXTPATH extends ENUMERATION {

	public static final IFCTEXTPATH LEFT = new IFCTEXTPATH("LEFT"),
		RIGHT = new IFCTEXTPATH("RIGHT"),
		UP = new IFCTEXTPATH("UP"),
		DOWN = new IFCTEXTPATH("DOWN");

	/**
	 * Because the constructor is private, outside code cannot create values beyond these four.
	 */
	private IFCTEXTPATH(String key) {
		super(key);
	}
}
