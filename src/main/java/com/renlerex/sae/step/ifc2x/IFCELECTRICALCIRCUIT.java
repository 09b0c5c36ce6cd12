/*
 * A system subtype with no state or behaviour of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCELECTRICALCIRCUIT extends IFCSYSTEM {
}
