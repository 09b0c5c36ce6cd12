/*
 * Adds no members to IFCGEOMETRICREPRESENTATIONITEM_VECTOR, so it differs from that type in name
 * only.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPOINT_VECTOR extends IFCGEOMETRICREPRESENTATIONITEM_VECTOR {
}
