/*
 * Adds nothing to IFCDISTRIBUTIONELEMENTTYPE and serves only as a distinct type.
 */
package com.renlerex.sae.step.ifc4;

public class IFCDISTRIBUTIONCONTROLELEMENTTYPE extends IFCDISTRIBUTIONELEMENTTYPE {
}
