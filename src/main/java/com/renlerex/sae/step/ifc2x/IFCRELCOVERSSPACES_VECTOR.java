/*
 * Adds no members to the connection vector.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELCOVERSSPACES_VECTOR extends IFCRELCONNECTS_VECTOR {
}
