/*
 * Vector type extending IFCGEOMETRICREPRESENTATIONITEM_VECTOR, adding no members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPLACEMENT_VECTOR extends IFCGEOMETRICREPRESENTATIONITEM_VECTOR {
}
