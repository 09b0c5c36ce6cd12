package com.renlerex.ifc.express;

import java.util.Vector;

public class EXPRESS_Type extends EXPRESS_NamedDataType {

	private final String type;
	final Vector<EXPRESS_NamedDataType> items = new Vector<EXPRESS_NamedDataType>();
	EXPRESS_NamedDataType underlyingType;
	int aggregateDepth;

	EXPRESS_Type(String name, String type, Schema schema) {
		super(name, schema);
		this.type = type;
	}

	/**
	 * @return "SELECT", "TYPE" (a defined type), "ENUMERATION" or "SIMPLE"
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the items of a select
	 */
	public Vector getItems() {
		return items;
	}

	/**
	 * @return the type a defined type is based on, or of the innermost elements of its aggregate
	 */
	public EXPRESS_NamedDataType getUnderlyingType() {
		return underlyingType;
	}

	/**
	 * @return the number of nested aggregates a defined type is made of, 0 if it is a single value
	 */
	public int getAggregateDepth() {
		return aggregateDepth;
	}
}
