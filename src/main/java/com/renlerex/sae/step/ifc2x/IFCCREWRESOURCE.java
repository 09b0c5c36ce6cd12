/*
 * Adds nothing to IFCCONSTRUCTIONRESOURCE; it only gives crew resources their own type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCREWRESOURCE extends IFCCONSTRUCTIONRESOURCE {
}
