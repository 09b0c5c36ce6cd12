package com.renlerex.ifc.ifc;

public class BOOLEAN extends EXPRESS_SIMPLE {

	protected boolean value;

	/**
	 * @param token "T" or "F", with or without the enclosing dots
	 */
	public BOOLEAN(String token) {
		value = token.replace(".", "").equalsIgnoreCase("T");
	}

	public boolean getBooleanValue() {
		return value;
	}

	@Override
	public String getStringValue() {
		return value ? ".T." : ".F.";
	}
}
