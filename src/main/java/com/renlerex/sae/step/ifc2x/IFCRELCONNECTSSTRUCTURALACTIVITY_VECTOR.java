/*
 * Adds no members to the connection vector it extends.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELCONNECTSSTRUCTURALACTIVITY_VECTOR extends IFCRELCONNECTS_VECTOR {
}
