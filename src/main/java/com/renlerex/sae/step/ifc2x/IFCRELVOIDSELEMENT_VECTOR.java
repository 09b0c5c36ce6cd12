/*
 * Adds nothing to IFCRELCONNECTS_VECTOR: the same behaviour under its own type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELVOIDSELEMENT_VECTOR extends IFCRELCONNECTS_VECTOR {
}
