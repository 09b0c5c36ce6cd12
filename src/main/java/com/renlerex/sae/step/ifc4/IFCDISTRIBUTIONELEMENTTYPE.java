/*
 * Adds nothing to IFCELEMENTTYPE, so it reads attributes exactly as its parent does.
 */
package com.renlerex.sae.step.ifc4;

public class IFCDISTRIBUTIONELEMENTTYPE extends IFCELEMENTTYPE {
}
