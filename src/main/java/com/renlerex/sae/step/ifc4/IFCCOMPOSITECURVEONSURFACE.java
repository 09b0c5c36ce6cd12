/*
 * Composite curve marked with IFCCURVEONSURFACE; it adds no fields or behaviour.
 */
package com.renlerex.sae.step.ifc4;

public class IFCCOMPOSITECURVEONSURFACE extends IFCCOMPOSITECURVE implements IFCCURVEONSURFACE {
}
