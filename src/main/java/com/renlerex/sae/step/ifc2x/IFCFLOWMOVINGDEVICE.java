/*
 * Subclass of IFCDISTRIBUTIONFLOWELEMENT with no fields of its own; only its type sets it apart.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFLOWMOVINGDEVICE extends IFCDISTRIBUTIONFLOWELEMENT {
}
