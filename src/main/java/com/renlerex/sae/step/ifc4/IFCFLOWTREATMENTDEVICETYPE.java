/*
 * Adds nothing to IFCDISTRIBUTIONFLOWELEMENTTYPE; IFCFILTERTYPE extends it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFLOWTREATMENTDEVICETYPE extends IFCDISTRIBUTIONFLOWELEMENTTYPE {
}
