/*
 * Adds no members to IFCPROPERTYDEFINITION_VECTOR; it differs only in its type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPROPERTYSETDEFINITION_VECTOR extends IFCPROPERTYDEFINITION_VECTOR {
}
