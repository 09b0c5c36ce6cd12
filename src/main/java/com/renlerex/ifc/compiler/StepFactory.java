package com.renlerex.ifc.compiler;

import com.renlerex.ifc.express.EXPRESS_Entity;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the instances of a schema for StepPFCompiler. Type names are the upper-cased EXPRESS
 * names ("IFCWALL", "IFCLABEL"); the simple types are "REAL", "INTEGER", "NUMBER", "STRING",
 * "BOOLEAN", "LOGICAL" and "BINARY".
 *
 * @param <T> the base class of the instances
 */
public interface StepFactory<T> {

	/**
	 * Called first, with the HEADER: entity name to its parameters (an ArrayList; strings are
	 * STRING, lists are Vector). Chooses the schema.
	 *
	 * @return the name of the schema chosen
	 */
	String setHeaderEntities(HashMap headers) throws Exception;

	/**
	 * @param schemaName as returned by setHeaderEntities
	 * @return true if the schema's aggregates are plain lists, false if they are classes named
	 *         after their elements with "_VECTOR" per level, e.g. "IFCCARTESIANPOINT_VECTOR_VECTOR"
	 */
	boolean isGenericsInUse(String schemaName);

	/**
	 * @return the entity, or null if the schema has none of that name
	 */
	EXPRESS_Entity getExpressEntity(String name);

	/**
	 * Creates an entity instance with its explicit attributes, in STEP order.
	 */
	Object createObject(Integer id, String name, List parameters) throws InstantiationException, IllegalAccessException;

	/**
	 * @param typeName a defined or simple type, or null for the bare token
	 * @param token the value as written, strings unescaped and without quotes
	 */
	Object createPrimitive(String typeName, String token);

	/**
	 * @param name the aggregate class or defined aggregate type, or null for a plain list
	 */
	List<?> createList(String name);

	/**
	 * @param value the item without dots
	 */
	Object getEnumeration(String typeName, String value);

	/**
	 * Sets the explicit attributes of an instance again, in STEP order.
	 */
	void setAllAttributes(Object instance, List attributes);

	void addInstance(Object instance);

	/**
	 * Called last, with every instance by its STEP number.
	 */
	void setEntityNames(HashMap<Integer, T> instances);
}
