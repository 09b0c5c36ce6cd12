/*
 * Geometry item usable both as a boolean operand and as a solid-or-shell choice, with no members
 * of its own.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSOLIDMODEL extends IFCGEOMETRICREPRESENTATIONITEM implements IFCBOOLEANOPERAND, IFCSOLIDORSHELL {
}
