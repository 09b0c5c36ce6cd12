/*
 * Predefined item that also serves as a text font, with no extra fields.
 */
package com.renlerex.sae.step.ifc4;

public class IFCPREDEFINEDTEXTFONT extends IFCPREDEFINEDITEM implements IFCTEXTFONTSELECT {
}
