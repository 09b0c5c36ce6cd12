/*
 * Bezier curve subtype that inherits all fields and attribute parsing unchanged from
 * IFCBSPLINECURVE.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCBEZIERCURVE extends IFCBSPLINECURVE {
}
