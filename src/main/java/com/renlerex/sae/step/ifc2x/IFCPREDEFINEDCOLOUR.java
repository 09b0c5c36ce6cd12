/*
 * Adds nothing to IFCPREDEFINEDITEM except the IFCCOLOUR type, so a predefined item can fill that
 * role.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPREDEFINEDCOLOUR extends IFCPREDEFINEDITEM implements IFCCOLOUR {
}
