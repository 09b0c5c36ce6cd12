/*
 * Clipping subtype of the Boolean result that adds no fields or parsing.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCBOOLEANCLIPPINGRESULT extends IFCBOOLEANRESULT {
}
