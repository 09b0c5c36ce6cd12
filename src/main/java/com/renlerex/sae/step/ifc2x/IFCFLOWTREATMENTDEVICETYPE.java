/*
 * Subclass of IFCDISTRIBUTIONFLOWELEMENTTYPE with no fields; IFCFILTERTYPE builds on it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFLOWTREATMENTDEVICETYPE extends IFCDISTRIBUTIONFLOWELEMENTTYPE {
}
