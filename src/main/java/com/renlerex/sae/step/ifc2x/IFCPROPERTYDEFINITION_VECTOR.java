/*
 * Adds no members to IFCROOT_VECTOR; it differs only in its type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPROPERTYDEFINITION_VECTOR extends IFCROOT_VECTOR {
}
