/*
 * Adds no members to IFCOBJECT_VECTOR; it differs only in its type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPRODUCT_VECTOR extends IFCOBJECT_VECTOR {
}
