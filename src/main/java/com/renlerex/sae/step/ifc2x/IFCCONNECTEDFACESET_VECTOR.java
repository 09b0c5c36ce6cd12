/*
 * Adds no members to IFCTOPOLOGICALREPRESENTATIONITEM_VECTOR; it only gives this collection its
 * own type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCONNECTEDFACESET_VECTOR extends IFCTOPOLOGICALREPRESENTATIONITEM_VECTOR {
}
