/*
 * Adds only a transient vector to IFCOBJECT and does no parsing of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRESOURCE extends IFCOBJECT {
	protected transient IFCRELASSIGNSTORESOURCE_VECTOR ResourceOf;
}
