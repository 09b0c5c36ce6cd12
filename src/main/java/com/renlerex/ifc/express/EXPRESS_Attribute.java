package com.renlerex.ifc.express;

public class EXPRESS_Attribute {

	private final String name;
	private final EXPRESS_NamedDataType type;
	final String aggregates;
	boolean derive;
	private final boolean inverse;
	private final EXPRESS_Entity inheritedFrom;

	/**
	 * @param aggregates one letter per aggregate level, outermost first: L(IST), S(ET), A(RRAY), B(AG)
	 */
	EXPRESS_Attribute(String name, EXPRESS_NamedDataType type, String aggregates, boolean derive,
			boolean inverse, EXPRESS_Entity inheritedFrom) {
		this.name = name;
		this.type = type;
		this.aggregates = aggregates;
		this.derive = derive;
		this.inverse = inverse;
		this.inheritedFrom = inheritedFrom;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the type of the value, or of the innermost elements of an aggregate
	 */
	public EXPRESS_NamedDataType getType() {
		return type;
	}

	/**
	 * @return "" for a single value, else the outermost aggregate: "LIST", "SET", "ARRAY" or "BAG"
	 */
	public String getAggregateType() {
		return aggregates.isEmpty() ? "" : Schema.aggregateName(aggregates.charAt(0));
	}

	/**
	 * @return the number of nested aggregates, 0 for a single value
	 */
	public int getAggregateDepth() {
		return aggregates.length();
	}

	/**
	 * @return true for an inherited explicit attribute that this entity derives (written "*")
	 */
	public boolean isDerive() {
		return derive;
	}

	public boolean isInverse() {
		return inverse;
	}

	/**
	 * @return the entity that declares the attribute, or null if it is the entity of the list
	 */
	public EXPRESS_Entity getInheritedFrom() {
		return inheritedFrom;
	}
}
