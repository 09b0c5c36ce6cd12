/*
 * Subclass of IFCDISTRIBUTIONFLOWELEMENTTYPE with no fields; the terminal types here build on it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFLOWTERMINALTYPE extends IFCDISTRIBUTIONFLOWELEMENTTYPE {
}
