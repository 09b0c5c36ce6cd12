/*
 * Adds nothing to its parent type, so attributes are read exactly as the parent reads them.
 */
package com.renlerex.sae.step.ifc4;

public class IFCDISTRIBUTIONFLOWELEMENTTYPE extends IFCDISTRIBUTIONELEMENTTYPE {
}
