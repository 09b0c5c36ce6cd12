/*
 * Adds nothing to IFCDISTRIBUTIONFLOWELEMENT; IFCFILTER extends it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFLOWTREATMENTDEVICE extends IFCDISTRIBUTIONFLOWELEMENT {
}
