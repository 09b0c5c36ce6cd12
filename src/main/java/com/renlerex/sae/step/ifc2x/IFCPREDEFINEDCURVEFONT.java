/*
 * Adds nothing to IFCPREDEFINEDITEM except the IFCCURVESTYLEFONTSELECT type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCPREDEFINEDCURVEFONT extends IFCPREDEFINEDITEM implements IFCCURVESTYLEFONTSELECT {
}
