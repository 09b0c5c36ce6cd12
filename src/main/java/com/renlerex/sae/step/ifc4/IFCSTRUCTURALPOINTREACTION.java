/*
 * Reaction subtype with no fields or overrides of its own.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSTRUCTURALPOINTREACTION extends IFCSTRUCTURALREACTION {
}
