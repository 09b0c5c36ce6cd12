package com.renlerex.ifc.express;

import java.util.HashMap;
import java.util.Vector;

public class EXPRESS_Entity_Vector extends Vector<EXPRESS_Entity> {

	private final HashMap<String, EXPRESS_Entity> byName = new HashMap<String, EXPRESS_Entity>();

	void put(EXPRESS_Entity entity) {
		add(entity);
		byName.put(entity.getName().toUpperCase(), entity);
	}

	/**
	 * @param name the entity name in any case, e.g. "IFCWALL"
	 * @return the entity, or null if the schema has none of that name
	 */
	public EXPRESS_Entity checkEntity(String name) {
		return byName.get(name.toUpperCase());
	}
}
