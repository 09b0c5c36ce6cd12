/*
 * Distinct subtype of IFCDIMENSIONCURVEDIRECTEDCALLOUT with nothing added.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCANGULARDIMENSION extends IFCDIMENSIONCURVEDIRECTEDCALLOUT {
}
