/*
 * External reference that can also fill a text-font select slot; all its data comes from
 * IFCEXTERNALREFERENCE.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCEXTERNALLYDEFINEDTEXTFONT extends IFCEXTERNALREFERENCE implements IFCTEXTFONTSELECT {
}
