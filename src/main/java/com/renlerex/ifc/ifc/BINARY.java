package com.renlerex.ifc.ifc;

/**
 * A binary value, kept as its hexadecimal STEP text.
 */
public class BINARY extends EXPRESS_SIMPLE {

	protected String value;

	public BINARY(String token) {
		value = token;
	}

	@Override
	public String getStringValue() {
		return value;
	}
}
