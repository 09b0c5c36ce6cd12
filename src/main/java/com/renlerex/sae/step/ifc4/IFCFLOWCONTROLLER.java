/*
 * Adds nothing to IFCDISTRIBUTIONFLOWELEMENT; IFCFLOWMETER extends it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFLOWCONTROLLER extends IFCDISTRIBUTIONFLOWELEMENT {
}
