/*
 * Connection subtype with no fields of its own; parsing uses the inherited setAllAttributes
 * unchanged.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALCURVECONNECTION extends IFCSTRUCTURALCONNECTION {
}
