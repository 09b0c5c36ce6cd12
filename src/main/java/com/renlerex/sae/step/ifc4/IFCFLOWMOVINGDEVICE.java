/*
 * Adds nothing to IFCDISTRIBUTIONFLOWELEMENT; IFCFAN extends it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFLOWMOVINGDEVICE extends IFCDISTRIBUTIONFLOWELEMENT {
}
