/*
 * Geometric set subclass with no fields; it reads its attributes exactly as IFCGEOMETRICSET does.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCGEOMETRICCURVESET extends IFCGEOMETRICSET {
}
