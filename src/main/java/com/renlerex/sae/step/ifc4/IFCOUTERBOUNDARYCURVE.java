/*
 * Boundary curve subtype that adds no fields or behaviour.
 */
package com.renlerex.sae.step.ifc4;

public class IFCOUTERBOUNDARYCURVE extends IFCBOUNDARYCURVE {
}
