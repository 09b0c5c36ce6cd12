/*
 * Reuses the representation item list type under a mapped-item name without adding members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCMAPPEDITEM_VECTOR extends IFCREPRESENTATIONITEM_VECTOR {
}
