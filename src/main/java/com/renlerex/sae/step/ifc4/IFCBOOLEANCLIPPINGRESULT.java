/*
 * Boolean result subtype adding no fields; it parses attributes exactly like IFCBOOLEANRESULT.
 */
package com.renlerex.sae.step.ifc4;

public class IFCBOOLEANCLIPPINGRESULT extends IFCBOOLEANRESULT {
}
