/*
 * Topological representation item subtype with no members of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCLOOP extends IFCTOPOLOGICALREPRESENTATIONITEM {
}
