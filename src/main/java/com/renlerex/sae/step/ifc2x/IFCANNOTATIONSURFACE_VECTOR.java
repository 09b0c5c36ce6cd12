/*
 * Subtype of IFCGEOMETRICREPRESENTATIONITEM_VECTOR with nothing added.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCANNOTATIONSURFACE_VECTOR extends IFCGEOMETRICREPRESENTATIONITEM_VECTOR {
}
