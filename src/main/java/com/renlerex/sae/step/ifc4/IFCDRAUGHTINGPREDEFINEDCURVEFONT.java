/*
 * Adds nothing to IFCPREDEFINEDCURVEFONT and serves only as a distinct type.
 */
package com.renlerex.sae.step.ifc4;

public class IFCDRAUGHTINGPREDEFINEDCURVEFONT extends IFCPREDEFINEDCURVEFONT {
}
