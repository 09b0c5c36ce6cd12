/*
 * Adds no fields; it reuses the curve member's reading of positions 7 and 8.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSTRUCTURALCURVEMEMBERVARYING extends IFCSTRUCTURALCURVEMEMBER {
}
