package com.renlerex.ifc.express;

public class EXPRESS_Entity extends EXPRESS_NamedDataType {

	final EXPRESS_Attribute_Vector attributes = new EXPRESS_Attribute_Vector();

	EXPRESS_Entity(String name, Schema schema) {
		super(name, schema);
	}

	/**
	 * @return the explicit attributes in STEP parameter order, inherited ones first, then the
	 *         inverse attributes
	 */
	public EXPRESS_Attribute_Vector getAttributes() {
		return attributes;
	}
}
