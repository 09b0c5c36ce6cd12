/*
 * Predefined item that also serves as a curve font, with no fields of its own.
 */
package com.renlerex.sae.step.ifc4;

public class IFCPREDEFINEDCURVEFONT extends IFCPREDEFINEDITEM implements IFCCURVESTYLEFONTSELECT {
}
