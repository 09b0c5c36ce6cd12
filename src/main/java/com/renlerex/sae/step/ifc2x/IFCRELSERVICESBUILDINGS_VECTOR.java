/*
 * Vector type for this relation; it adds nothing to IFCRELCONNECTS_VECTOR.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELSERVICESBUILDINGS_VECTOR extends IFCRELCONNECTS_VECTOR {
}
