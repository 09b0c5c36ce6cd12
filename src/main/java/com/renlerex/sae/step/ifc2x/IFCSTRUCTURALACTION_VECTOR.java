/*
 * Collection type for structural actions; it adds nothing to the structural activity collection it
 * extends.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALACTION_VECTOR extends IFCSTRUCTURALACTIVITY_VECTOR {
}
