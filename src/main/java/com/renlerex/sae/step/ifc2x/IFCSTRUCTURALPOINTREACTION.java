/*
 * Reaction subtype with no fields; all its state and parsing come from the structural reaction
 * class.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALPOINTREACTION extends IFCSTRUCTURALREACTION {
}
