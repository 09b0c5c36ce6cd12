/*
 * Vector type for space boundaries; it adds nothing to IFCRELCONNECTS_VECTOR.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCRELSPACEBOUNDARY_VECTOR extends IFCRELCONNECTS_VECTOR {
}
