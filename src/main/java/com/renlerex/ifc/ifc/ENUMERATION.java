package com.renlerex.ifc.ifc;

/**
 * Base of the schema enumerations. Each item is a public static final constant of its class, named
 * as the item, so values are compared with ==.
 */
public class ENUMERATION extends EXPRESS_SIMPLE {

	private final String key;

	protected ENUMERATION(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String getStringValue() {
		return key;
	}

	/**
	 * @param enumClass an ENUMERATION subclass
	 * @param value the item name without dots, e.g. "ELEMENT"
	 * @return the constant of that item, or null if the class has none
	 */
	public static ENUMERATION getEnum(Class enumClass, String value) {
		try {
			Object item = enumClass.getField(value.toUpperCase()).get(null);
			return item instanceof ENUMERATION ? (ENUMERATION) item : null;
		} catch (NoSuchFieldException | IllegalAccessException e) {
			return null;
		}
	}
}
