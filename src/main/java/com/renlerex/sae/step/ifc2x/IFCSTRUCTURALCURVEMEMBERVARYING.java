/*
 * Curve member subtype that adds no fields, so it parses exactly like its parent.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALCURVEMEMBERVARYING extends IFCSTRUCTURALCURVEMEMBER {
}
