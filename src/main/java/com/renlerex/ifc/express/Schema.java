package com.renlerex.ifc.express;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * An EXPRESS schema, read from its schema file: a line per named type,
 * <pre>
 * T IfcPositiveLengthMeasure :IfcLengthMeasure     defined type: aggregate letters, ':', base type
 * N IfcUnitEnum                                    enumeration
 * S IfcValue IfcMeasureValue IfcSimpleValue ...    select and its items
 * E IfcRoot - GlobalId::IfcGloballyUniqueId ...    entity, supertype or '-', then its attributes
 * </pre>
 * An entity attribute is Name:aggregate letters:Type, with a leading '!' if it is INVERSE; "*Name"
 * marks an inherited explicit attribute that the entity derives. Aggregate letters are L(IST),
 * S(ET), A(RRAY) and B(AG), outermost first.
 */
public class Schema {

	/**
	 * Where the schema files are on the class path when the schema folder has none.
	 */
	static final String RESOURCES = "/com/renlerex/sae/step/schemas/";

	private static final String[] SIMPLE_TYPES = {"REAL", "INTEGER", "NUMBER", "STRING", "BOOLEAN", "LOGICAL", "BINARY"};

	private final String fileName;
	private String name;
	private String directory;
	private final EXPRESS_Entity_Vector entities = new EXPRESS_Entity_Vector();
	private final EXPRESS_Type_Vector types = new EXPRESS_Type_Vector();

	/**
	 * @param fileName the schema file, e.g. "IFC2x3.sch"
	 */
	public Schema(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * Reads the schema file from the folder dir, or from the class path if dir has none.
	 *
	 * @param dir the schema folder
	 * @param schemaName the schema name the file holds, e.g. "IFC2x3"
	 */
	public void readSchema(File dir, String schemaName) throws IOException {
		File file = new File(dir, fileName);
		InputStream in = file.isFile() ? new FileInputStream(file) : Schema.class.getResourceAsStream(RESOURCES + fileName);
		if (in == null) {
			throw new FileNotFoundException(schemaName + ": " + RESOURCES + fileName);
		}
		Map<String, String[]> lines = new HashMap<String, String[]>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] tokens = line.trim().split("\\s+");
				if (tokens.length < 2) {
					continue;
				}
				lines.put(tokens[1].toUpperCase(), tokens);
				if (tokens[0].equals("E")) {
					entities.put(new EXPRESS_Entity(tokens[1], this));
				} else {
					types.put(new EXPRESS_Type(tokens[1], tokens[0].equals("T") ? "TYPE"
							: tokens[0].equals("S") ? "SELECT" : "ENUMERATION", this));
				}
			}
		}
		for (String simple : SIMPLE_TYPES) {
			types.put(new EXPRESS_Type(simple, "SIMPLE", this));
		}
		for (EXPRESS_Type type : types) {
			String[] tokens = lines.get(type.getName().toUpperCase());
			if (type.getType().equals("TYPE")) {
				String[] base = tokens[2].split(":");
				type.aggregateDepth = base[0].length();
				type.underlyingType = namedType(base[1]);
			} else if (type.getType().equals("SELECT")) {
				for (int i = 2; i < tokens.length; i++) {
					type.items.add(namedType(tokens[i]));
				}
			}
		}
		for (EXPRESS_Entity entity : entities) {
			fill(entity, lines);
		}
	}

	private void fill(EXPRESS_Entity entity, Map<String, String[]> lines) {
		if (!entity.attributes.isEmpty()) {
			return;
		}
		String[] tokens = lines.get(entity.getName().toUpperCase());
		EXPRESS_Attribute_Vector inverse = new EXPRESS_Attribute_Vector();
		if (!tokens[2].equals("-")) {
			EXPRESS_Entity supertype = entities.checkEntity(tokens[2]);
			fill(supertype, lines);
			for (EXPRESS_Attribute a : supertype.attributes) {
				EXPRESS_Entity from = a.getInheritedFrom() != null ? a.getInheritedFrom() : supertype;
				EXPRESS_Attribute copy = new EXPRESS_Attribute(a.getName(), a.getType(), a.aggregates,
						a.isDerive(), a.isInverse(), from);
				(a.isInverse() ? inverse : entity.attributes).add(copy);
			}
		}
		for (int i = 3; i < tokens.length; i++) {
			String token = tokens[i];
			if (token.startsWith("*")) {
				for (EXPRESS_Attribute a : entity.attributes) {
					if (a.getName().equals(token.substring(1))) {
						a.derive = true;
					}
				}
				continue;
			}
			boolean isInverse = token.startsWith("!");
			String[] parts = token.substring(isInverse ? 1 : 0).split(":");
			EXPRESS_Attribute a = new EXPRESS_Attribute(parts[0], namedType(parts[2]), parts[1], false, isInverse, null);
			(isInverse ? inverse : entity.attributes).add(a);
		}
		entity.attributes.addAll(inverse);
	}

	static String aggregateName(char letter) {
		return letter == 'L' ? "LIST" : letter == 'S' ? "SET" : letter == 'A' ? "ARRAY" : "BAG";
	}

	private EXPRESS_NamedDataType namedType(String typeName) {
		EXPRESS_Type type = types.checkType(typeName);
		return type != null ? type : entities.checkEntity(typeName);
	}

	/**
	 * @param entityName the entity name in any case, e.g. "IFCWALL"
	 * @return the entity, or null if the schema has none of that name
	 */
	public EXPRESS_Entity getEntityWithName(String entityName) {
		return entities.checkEntity(entityName);
	}

	public EXPRESS_Entity_Vector getArrangedExpressEntities() {
		return entities;
	}

	public EXPRESS_Type_Vector getExpressTypes() {
		return types;
	}
}
