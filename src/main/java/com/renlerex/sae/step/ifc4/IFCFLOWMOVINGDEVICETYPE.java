/*
 * Adds nothing to IFCDISTRIBUTIONFLOWELEMENTTYPE; IFCFANTYPE extends it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFLOWMOVINGDEVICETYPE extends IFCDISTRIBUTIONFLOWELEMENTTYPE {
}
