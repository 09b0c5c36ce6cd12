/*
 * Distinct collection type for geometric representation items, built on the representation item
 * vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCGEOMETRICREPRESENTATIONITEM_VECTOR extends IFCREPRESENTATIONITEM_VECTOR {
}
