/*
 * Geometric item with no fields, the base of the 2D and 3D point lists.
 */
package com.renlerex.sae.step.ifc4;

public class IFCCARTESIANPOINTLIST extends IFCGEOMETRICREPRESENTATIONITEM {
}
