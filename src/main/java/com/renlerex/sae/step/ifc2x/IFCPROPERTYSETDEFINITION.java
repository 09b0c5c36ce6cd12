/*
 * Adds two transient back-reference lists to a property definition. It has no parsing of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPROPERTYSETDEFINITION extends IFCPROPERTYDEFINITION {
	protected transient IFCRELDEFINESBYPROPERTIES_VECTOR PropertyDefinitionOf;
	protected transient IFCTYPEOBJECT_VECTOR DefinesType;
}
