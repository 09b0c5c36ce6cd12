/*
 * Adds nothing to IFCDISTRIBUTIONFLOWELEMENT and exists only as a distinct type.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFLOWSEGMENT extends IFCDISTRIBUTIONFLOWELEMENT {
}
