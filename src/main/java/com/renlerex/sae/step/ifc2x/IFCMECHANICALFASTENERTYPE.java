/*
 * Fastener type subtype with no added members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCMECHANICALFASTENERTYPE extends IFCFASTENERTYPE {
}
