package com.renlerex.ifc.ifc;

public class STRING extends EXPRESS_SIMPLE {

	protected String value;

	/**
	 * @param value the text, already unescaped
	 */
	public STRING(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String getStringValue() {
		return value;
	}
}
