/*
 * Exposes the first four integer elements of this vector as the parts of an angle.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.INTEGER;

public class IFCCOMPOUNDPLANEANGLEMEASURE extends INTEGER_VECTOR implements IFCDERIVEDMEASUREVALUE {

	public int getDegrees() {
		return part(0);
	}

	public int getMinutes() {
		return part(1);
	}

	public int getSeconds() {
		return part(2);
	}

	public int getMillionthSecond() {
		return part(3);
	}

	/**
	 * Past the end it returns 0, so a three-element vector gives 0 from getMillionthSecond; each
	 * element read must be an INTEGER or the cast throws.
	 */
	private int part(int index) {
		return index < size() ? ((INTEGER) get(index)).getValue() : 0;
	}
}
