/*
 * Empty base for curve types such as IFCCONIC; it also counts as a geometric-set select.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCURVE extends IFCGEOMETRICREPRESENTATIONITEM implements IFCGEOMETRICSETSELECT {
}
