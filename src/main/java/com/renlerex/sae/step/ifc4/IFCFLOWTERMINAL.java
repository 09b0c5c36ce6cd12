/*
 * Adds nothing to IFCDISTRIBUTIONFLOWELEMENT; IFCFIRESUPPRESSIONTERMINAL extends it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFLOWTERMINAL extends IFCDISTRIBUTIONFLOWELEMENT {
}
