/*
 * Subclass of IFCDISTRIBUTIONFLOWELEMENTTYPE with no fields of its own; only its type sets it
 * apart.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFLOWSTORAGEDEVICETYPE extends IFCDISTRIBUTIONFLOWELEMENTTYPE {
}
