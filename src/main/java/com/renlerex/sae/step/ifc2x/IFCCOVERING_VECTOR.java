/*
 * Adds no members to IFCBUILDINGELEMENT_VECTOR; it only names a collection type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCOVERING_VECTOR extends IFCBUILDINGELEMENT_VECTOR {
}
