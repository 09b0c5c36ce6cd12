/*
 * Subclass of the dimension curve directed callout that adds no members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDIAMETERDIMENSION extends IFCDIMENSIONCURVEDIRECTEDCALLOUT {
}
