/*
 * Typed vector subclass of IFCROOT_VECTOR that adds nothing of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCOBJECTDEFINITION_VECTOR extends IFCROOT_VECTOR {
}
