/*
 * Adds nothing to IFCPREDEFINEDTEXTFONT: the same state and behaviour under its own type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDRAUGHTINGPREDEFINEDTEXTFONT extends IFCPREDEFINEDTEXTFONT {
}
