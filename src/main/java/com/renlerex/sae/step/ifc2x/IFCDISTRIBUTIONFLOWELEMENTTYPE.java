/*
 * Distribution element type subclass that adds no members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDISTRIBUTIONFLOWELEMENTTYPE extends IFCDISTRIBUTIONELEMENTTYPE {
}
