package com.renlerex.saf.plugins.modelhandling;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.modelhandling.material.MaterialSchema;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Mapping between a domain and a material schema.
 *
 */
public class DomainToMaterialSchemaMapping implements Serializable {
	private static final long serialVersionUID = -8576711230794822897L;

	/**
	 * Discipline the object represents.
	 */
	private final BuildingIndustryDomains domain;

	/**
	 * Material schema file.
	 */
	private File materialSchemaFile;

	/**
	 * Material schema
	 */
	private transient MaterialSchema schema;

	private boolean isUseIfcColors = true;

	/**
	 * Default material mapping.
	 */
	static final DomainToMaterialSchemaMapping[] DEFAULT_MAPPINGS;
	static {
		// One mapping per domain, in getAllDomains order, each pointing at that domain's default
		// material file.
		BuildingIndustryDomains[] domains = BuildingIndustryDomains.getAllDomains();
		DEFAULT_MAPPINGS = new DomainToMaterialSchemaMapping[domains.length];
		for (int i = 0; i < domains.length; i++) {
			DEFAULT_MAPPINGS[i] = new DomainToMaterialSchemaMapping(domains[i]);
		}
	}

	public DomainToMaterialSchemaMapping() {
		// Set architecture as the default.
		this.domain = BuildingIndustryDomains.ARCHITECTURE;
		this.materialSchemaFile = this.domain.getDefaultMaterialFile();
	}

	/**
	 * Constructs a new object.
	 * <p>
	 * The domain's default material schema file will be set for the new object.
	 *
	 * @param domain
	 *            The domain.
	 */
	public DomainToMaterialSchemaMapping(BuildingIndustryDomains domain) {
		this.domain = domain;
		this.materialSchemaFile = domain.getDefaultMaterialFile();
	}

	/**
	 * Clone constructor.
	 *
	 * @param src
	 *            Object to clone, must be non-null.
	 */
	public DomainToMaterialSchemaMapping(DomainToMaterialSchemaMapping src) {
		this.domain = src.getDomain();
		// The copy takes domain, file and isUseIfcColors, and the schema is
		// read again from the file.
		this.materialSchemaFile = src.getMaterialSchemaFile();
		this.isUseIfcColors = src.isUseIfcColors();
		/* Ignore cached MaterialSchema when cloning settings. */
	}

	public BuildingIndustryDomains getDomain() {
		return this.domain;
	}

	public File getMaterialSchemaFile() {
		return this.materialSchemaFile;
	}

	/**
	 * Sets the material schema set for domain and updates the material schema file name.
	 *
	 * @param schema
	 *            Material schema set for domain.
	 */
	public void setMaterialSchema(MaterialSchema schema) {
		// A null schema is ignored; the current schema and file stay as they are.
		if (schema != null) {
			this.schema = schema;
			this.setMaterialSchemaFile(schema != null ? schema.getFile() : null);
		}
	}

	void setMaterialSchemaFile(File materialSchemaFile) {
		this.materialSchemaFile = materialSchemaFile;
	}

	public MaterialSchema getMaterialSchema() {
		// Read lazily from the file and then cached. The schema is transient, so after
		// deserialisation it is read again on first use.
		if (this.schema == null) {
			this.schema = MaterialSchema.readMaterialSchema(getMaterialSchemaFile());
		}
		return this.schema;
	}

	public boolean isUseIfcColors() {
		return this.isUseIfcColors;
	}

	public void setUseIfcColors(boolean isUseIfcColors) {
		this.isUseIfcColors = isUseIfcColors;
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// Field initialisers do not run on deserialisation, and defaultReadObject assigns only
		// fields the stream carries. Presetting true makes a stream without this field yield true
		// rather than false.
		this.isUseIfcColors = true;
		stream.defaultReadObject();
		// Convert relative user data paths to absolute ones
		if (this.materialSchemaFile != null && !this.materialSchemaFile.isAbsolute()) {
			// A relative path is resolved under the user data directory, so after reading, the
			// file is absolute whenever it is set.
			this.materialSchemaFile = new File(Application.getUserDataDirectory(), this.materialSchemaFile.toString());
		}
	}
}
