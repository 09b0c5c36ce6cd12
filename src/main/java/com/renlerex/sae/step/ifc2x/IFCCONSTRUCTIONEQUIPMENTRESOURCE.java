/*
 * Adds nothing, so the inherited setAllAttributes does all reading, positions 5 to 8 included.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCONSTRUCTIONEQUIPMENTRESOURCE extends IFCCONSTRUCTIONRESOURCE {
}
