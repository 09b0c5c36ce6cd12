/*
 * Collection type for load groups; the analysis model stores its LoadedBy list as this type.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTRUCTURALLOADGROUP_VECTOR extends IFCGROUP_VECTOR {
}
