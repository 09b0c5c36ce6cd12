/*
 * Curve subtype with no fields of its own, usable as an IFCCURVEOREDGECURVE.
 */
package com.renlerex.sae.step.ifc4;

public class IFCBOUNDEDCURVE extends IFCCURVE implements IFCCURVEOREDGECURVE {
}
