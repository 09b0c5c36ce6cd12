/*
 * Distinct subtype of IFCCOMPOSITECURVE that adds no fields or methods of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFC2DCOMPOSITECURVE extends IFCCOMPOSITECURVE {
}
