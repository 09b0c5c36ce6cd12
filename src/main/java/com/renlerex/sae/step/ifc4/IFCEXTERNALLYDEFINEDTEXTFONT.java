/*
 * Reuses all external reference fields unchanged and adds only the IFCTEXTFONTSELECT type.
 */
package com.renlerex.sae.step.ifc4;

public class IFCEXTERNALLYDEFINEDTEXTFONT extends IFCEXTERNALREFERENCE implements IFCTEXTFONTSELECT {
}
