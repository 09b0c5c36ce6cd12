/*
 * Adds no members; it is the inner boundary type of IFCCURVEBOUNDEDPLANE.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCURVE_VECTOR extends IFCGEOMETRICREPRESENTATIONITEM_VECTOR {
}
