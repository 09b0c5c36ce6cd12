/*
 * Adds nothing to IFCDISTRIBUTIONFLOWELEMENTTYPE and serves only as a distinct type.
 */
package com.renlerex.sae.step.ifc4;

public class IFCENERGYCONVERSIONDEVICETYPE extends IFCDISTRIBUTIONFLOWELEMENTTYPE {
}
