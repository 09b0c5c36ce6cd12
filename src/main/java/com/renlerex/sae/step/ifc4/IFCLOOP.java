/*
 * Adds nothing to the topological representation item it extends and only names a type.
 */
package com.renlerex.sae.step.ifc4;

public class IFCLOOP extends IFCTOPOLOGICALREPRESENTATIONITEM {
}
