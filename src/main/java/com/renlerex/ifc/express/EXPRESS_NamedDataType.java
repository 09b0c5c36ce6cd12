package com.renlerex.ifc.express;

/**
 * A named type of a schema: an entity, a defined type, a select, an enumeration or a simple type.
 */
public class EXPRESS_NamedDataType {

	private final String name;
	private final Schema schema;

	EXPRESS_NamedDataType(String name, Schema schema) {
		this.name = name;
		this.schema = schema;
	}

	/**
	 * @return the name as spelled in the schema, e.g. "IfcWall"
	 */
	public String getName() {
		return name;
	}

	public Schema getSchema() {
		return schema;
	}
}
