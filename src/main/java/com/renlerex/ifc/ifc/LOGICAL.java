package com.renlerex.ifc.ifc;

public class LOGICAL extends EXPRESS_SIMPLE {

	protected String value;

	/**
	 * @param token "T", "F" or "U", with or without the enclosing dots
	 */
	public LOGICAL(String token) {
		String key = token.replace(".", "").toUpperCase();
		value = key.equals("T") ? "TRUE" : key.equals("F") ? "FALSE" : "UNKNOWN";
	}

	/**
	 * @return "TRUE", "FALSE" or "UNKNOWN"
	 */
	@Override
	public String getStringValue() {
		return value;
	}
}
