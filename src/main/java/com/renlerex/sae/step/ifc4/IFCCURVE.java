/*
 * Field-less base for curves, usable wherever IFCGEOMETRICSETSELECT is expected.
 */
package com.renlerex.sae.step.ifc4;

public class IFCCURVE extends IFCGEOMETRICREPRESENTATIONITEM implements IFCGEOMETRICSETSELECT {
}
