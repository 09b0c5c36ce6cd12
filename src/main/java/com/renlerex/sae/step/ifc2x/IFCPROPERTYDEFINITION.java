/*
 * Adds one transient association list to IFCROOT. It has no parsing of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPROPERTYDEFINITION extends IFCROOT {
	protected transient IFCRELASSOCIATES_VECTOR HasAssociations;
}
