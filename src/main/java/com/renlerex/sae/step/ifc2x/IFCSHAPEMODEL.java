/*
 * Representation subtype adding only a transient vector; it does no parsing of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSHAPEMODEL extends IFCREPRESENTATION {
	protected transient IFCSHAPEASPECT_VECTOR OfShapeAspect;
}
