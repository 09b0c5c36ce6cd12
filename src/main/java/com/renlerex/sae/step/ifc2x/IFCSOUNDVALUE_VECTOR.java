/*
 * Extends IFCPROPERTYSETDEFINITION_VECTOR, matching IFCSOUNDVALUE's own superclass.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSOUNDVALUE_VECTOR extends IFCPROPERTYSETDEFINITION_VECTOR {
}
