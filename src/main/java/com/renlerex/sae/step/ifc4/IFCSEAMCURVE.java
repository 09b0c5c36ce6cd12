/*
 * Surface curve subtype that adds no fields or behavior of its own.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSEAMCURVE extends IFCSURFACECURVE {
}
