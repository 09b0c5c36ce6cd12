/*
 * Adds no members to IFCCONSTRUCTIONRESOURCE; the inherited reads cover its attributes.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCONSTRUCTIONPRODUCTRESOURCE extends IFCCONSTRUCTIONRESOURCE {
}
