/*
 * Inherits the Elements list and its parsing from IFCGEOMETRICSET unchanged.
 */
package com.renlerex.sae.step.ifc4;

public class IFCGEOMETRICCURVESET extends IFCGEOMETRICSET {
}
