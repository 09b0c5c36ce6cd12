/*
 * Spatial element type subtype with no members of its own.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSPATIALSTRUCTUREELEMENTTYPE extends IFCSPATIALELEMENTTYPE {
}
