/*
 * Adds nothing to IFCDISTRIBUTIONFLOWELEMENTTYPE; IFCFLOWMETERTYPE extends it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFLOWCONTROLLERTYPE extends IFCDISTRIBUTIONFLOWELEMENTTYPE {
}
