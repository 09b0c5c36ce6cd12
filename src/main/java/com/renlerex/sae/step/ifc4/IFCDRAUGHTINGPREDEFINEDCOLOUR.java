/*
 * Adds nothing to IFCPREDEFINEDCOLOUR and serves only as a distinct type.
 */
package com.renlerex.sae.step.ifc4;

public class IFCDRAUGHTINGPREDEFINEDCOLOUR extends IFCPREDEFINEDCOLOUR {
}
