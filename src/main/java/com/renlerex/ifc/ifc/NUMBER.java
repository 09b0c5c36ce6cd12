/*
 * Holds a STEP number token as a double and writes it back with Double.toString.
 */
package com.renlerex.ifc.ifc;

public class NUMBER extends EXPRESS_SIMPLE {

	protected double value;

	public NUMBER(String token) {
		value = Double.parseDouble(token);
	}

	public double getValue() {
		return value;
	}

	@Override
	public String getStringValue() {
		return Double.toString(value);
	}
}
