/*
 * Reinforcing element type adding no fields or behaviour of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCTENDONANCHOR extends IFCREINFORCINGELEMENT {
}
