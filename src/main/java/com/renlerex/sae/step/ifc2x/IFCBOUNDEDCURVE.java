/*
 * Curve subtype with no fields, also usable as IFCCURVEOREDGECURVE.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCBOUNDEDCURVE extends IFCCURVE implements IFCCURVEOREDGECURVE {
}
