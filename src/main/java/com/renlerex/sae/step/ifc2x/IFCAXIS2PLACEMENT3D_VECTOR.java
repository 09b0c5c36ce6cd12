/*
 * Collection type for 3D placements, adding nothing to IFCPLACEMENT_VECTOR.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCAXIS2PLACEMENT3D_VECTOR extends IFCPLACEMENT_VECTOR {
}
