/*
 * Adds no fields or behaviour, so it only names a kind of IFCSURFACECURVE.
 */
package com.renlerex.sae.step.ifc4;

public class IFCINTERSECTIONCURVE extends IFCSURFACECURVE {
}
