/*
 * Empty subclass of the connection vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELREFERENCEDINSPATIALSTRUCTURE_VECTOR extends IFCRELCONNECTS_VECTOR {
}
