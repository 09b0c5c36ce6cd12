/*
 * Adds only the IFCTEXTFONTSELECT type to a named predefined item.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPREDEFINEDTEXTFONT extends IFCPREDEFINEDITEM implements IFCTEXTFONTSELECT {
}
