/*
 * Subclass of IFCDISTRIBUTIONFLOWELEMENTTYPE with no fields; IFCFLOWMETERTYPE builds on it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFLOWCONTROLLERTYPE extends IFCDISTRIBUTIONFLOWELEMENTTYPE {
}
