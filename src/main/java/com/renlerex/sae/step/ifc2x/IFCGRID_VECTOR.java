/*
 * Distinct collection type for grids, built on the product vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCGRID_VECTOR extends IFCPRODUCT_VECTOR {
}
