/*
 * Composite curve on surface subtype adding no fields or parsing of its own.
 */
package com.renlerex.sae.step.ifc4;

public class IFCBOUNDARYCURVE extends IFCCOMPOSITECURVEONSURFACE {
}
