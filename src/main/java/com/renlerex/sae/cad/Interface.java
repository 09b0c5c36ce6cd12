package com.renlerex.sae.cad;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.ExternalProgramInterface;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base class for CAD importer interfaces.
 */
public abstract class Interface<T extends Entity> extends ExternalProgramInterface<T> {	
	
	/**
	 * Constructor
	 */
	public Interface() {
		super();
		// Default role, which subclasses may replace.
		setRole("defaultCadInterface");
	}

	/**
	 * Stores the properties
	 */
	private Properties properties;
	
	/**
	 * Filename for the properties
	 */
	public final static String propertyFilename = "CadProperties.prop";
	
	/**
	 * @return the properties of this interface, empty Properties if not ready.
	 */
	public Properties getProperties() {
		// Created empty on first use, so this never returns null.
		if (properties == null) {
			properties = new Properties();
		}
		return properties;
	}	

	/**
	 * The environment variables as a string array
	 * @return the ';'-separated entries of the CadEnvironment property
	 */
	public String[] getEnvironmentVariables() {
		Vector<String> variables = new Vector<>();
		// The CadEnvironment value is split on ';' and empty parts are dropped, e.g. "A=1;;B=2"
		// gives two entries. A missing property gives an empty array.
		String environment = getProperties().getProperty("CadEnvironment");
		if (environment != null) {
			StringTokenizer tokens = new StringTokenizer(environment, ";");
			String token;
			while (tokens.hasMoreElements()) {
				token = tokens.nextToken();
				variables.add(token);
			}
			return variables.toArray(new String[] {});
		} else {
			return new String[] {};
		}
	}

}
