/*
 * Connection vector subclass with no members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELCONTAINEDINSPATIALSTRUCTURE_VECTOR extends IFCRELCONNECTS_VECTOR {
}
