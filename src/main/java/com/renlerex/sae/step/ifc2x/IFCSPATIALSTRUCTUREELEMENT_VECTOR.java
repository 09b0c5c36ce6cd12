/*
 * Named collection type for spatial structure elements; it inherits everything from the product
 * collection class.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSPATIALSTRUCTUREELEMENT_VECTOR extends IFCPRODUCT_VECTOR {
}
