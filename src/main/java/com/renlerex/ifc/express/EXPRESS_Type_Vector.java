package com.renlerex.ifc.express;

import java.util.HashMap;
import java.util.Vector;

public class EXPRESS_Type_Vector extends Vector<EXPRESS_Type> {

	private final HashMap<String, EXPRESS_Type> byName = new HashMap<String, EXPRESS_Type>();

	void put(EXPRESS_Type type) {
		add(type);
		byName.put(type.getName().toUpperCase(), type);
	}

	/**
	 * @param name the type name in any case, e.g. "IFCLABEL" or "REAL"
	 * @return the type, or null if the schema has none of that name
	 */
	public EXPRESS_Type checkType(String name) {
		return byName.get(name.toUpperCase());
	}
}
