/*
 * Adds nothing to IFCPREDEFINEDCOLOUR: the same state and behaviour under its own type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDRAUGHTINGPREDEFINEDCOLOUR extends IFCPREDEFINEDCOLOUR {
}
