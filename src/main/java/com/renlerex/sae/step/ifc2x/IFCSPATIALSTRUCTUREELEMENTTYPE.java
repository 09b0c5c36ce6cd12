/*
 * Subtype of the element-type record that adds no fields or behaviour of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSPATIALSTRUCTUREELEMENTTYPE extends IFCELEMENTTYPE {
}
