/*
 * Holds a STEP integer token as an int and writes it back in decimal.
 */
package com.renlerex.ifc.ifc;

public class INTEGER extends EXPRESS_SIMPLE {

	protected int value;

	public INTEGER(String token) {
		// The token is parsed as a double and then truncated, so "3.9" gives 3.
		value = (int) Double.parseDouble(token);
	}

	public int getValue() {
		return value;
	}

	@Override
	public String getStringValue() {
		return Integer.toString(value);
	}
}
