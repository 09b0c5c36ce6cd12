/*
 * Adds nothing to IFCDISTRIBUTIONFLOWELEMENT and serves only as a distinct type.
 */
package com.renlerex.sae.step.ifc4;

public class IFCENERGYCONVERSIONDEVICE extends IFCDISTRIBUTIONFLOWELEMENT {
}
