/*
 * Geometric item that can also serve as a boolean operand; adds no members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSOLIDMODEL extends IFCGEOMETRICREPRESENTATIONITEM implements IFCBOOLEANOPERAND {
}
