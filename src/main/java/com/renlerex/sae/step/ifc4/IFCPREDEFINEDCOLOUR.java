/*
 * Predefined item that also serves as a colour, with no extra fields.
 */
package com.renlerex.sae.step.ifc4;

public class IFCPREDEFINEDCOLOUR extends IFCPREDEFINEDITEM implements IFCCOLOUR {
}
