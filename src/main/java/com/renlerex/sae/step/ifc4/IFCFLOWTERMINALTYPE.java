/*
 * Adds nothing to IFCDISTRIBUTIONFLOWELEMENTTYPE; IFCFIRESUPPRESSIONTERMINALTYPE extends it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFLOWTERMINALTYPE extends IFCDISTRIBUTIONFLOWELEMENTTYPE {
}
