/*
 * Element subtype for civil elements that adds no fields or parsing.
 */
package com.renlerex.sae.step.ifc4;

public class IFCCIVILELEMENT extends IFCELEMENT {
}
