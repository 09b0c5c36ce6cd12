/*
 * Directed dimension callout subtype that adds no members of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCLINEARDIMENSION extends IFCDIMENSIONCURVEDIRECTEDCALLOUT {
}
