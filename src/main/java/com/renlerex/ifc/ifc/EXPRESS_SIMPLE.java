package com.renlerex.ifc.ifc;

/**
 * Base of the EXPRESS simple types.
 */
public abstract class EXPRESS_SIMPLE extends SuperRoot {

	public abstract String getStringValue();
}
