/*
 * Adds nothing to IFCDISTRIBUTIONFLOWELEMENTTYPE and exists only as a distinct type.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFLOWSTORAGEDEVICETYPE extends IFCDISTRIBUTIONFLOWELEMENTTYPE {
}
