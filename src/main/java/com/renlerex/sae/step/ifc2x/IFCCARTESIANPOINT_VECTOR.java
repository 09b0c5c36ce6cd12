/*
 * Collection type for Cartesian points, adding nothing to IFCPOINT_VECTOR.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCCARTESIANPOINT_VECTOR extends IFCPOINT_VECTOR {
}
