/*
 * Subclass of IFCDISTRIBUTIONFLOWELEMENTTYPE with no fields; IFCFANTYPE builds on it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFLOWMOVINGDEVICETYPE extends IFCDISTRIBUTIONFLOWELEMENTTYPE {
}
