/*
 * Curve action subtype with no additions, reading positions 10 and 11 through its parent.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSTRUCTURALLINEARACTION extends IFCSTRUCTURALCURVEACTION {
}
