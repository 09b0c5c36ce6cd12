/*
 * Decomposition subclass that adds no fields and inherits reading of the relating and related
 * objects.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELAGGREGATES extends IFCRELDECOMPOSES {
}
